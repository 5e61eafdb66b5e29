// Stand-in for the phone's Nokia UI FullCanvas (no registry serves that API): a MIDP 2.0 Canvas in
// full-screen mode, so paint gets the whole screen and the soft keys reach keyPressed and
// keyReleased as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Here addCommand is inherited from Canvas; Nokia's FullCanvas throws IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
