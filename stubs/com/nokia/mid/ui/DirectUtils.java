// Replacement for the phone's Nokia UI DirectUtils (no registry serves that API): hands out a
// DirectGraphics that draws through MIDP 2.0's Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
