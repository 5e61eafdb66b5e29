// Replacement for the phone's Nokia UI DirectGraphics (no registry serves that API), on MIDP 2.0's
// Graphics: drawImage with manipulation 90 turns the image 90 degrees counter-clockwise, the anchor
// applying to the turned image; 0 draws it as it is.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		// Other manipulations, which Nokia supports (180, 270 and flips), draw unturned here.
		int transform = manipulation == 90 ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
