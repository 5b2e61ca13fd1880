// Stand-in for the host framework's rectangle: where a viewer is laid out.
package com.lanvebex.catjdialog;

public class CATRect {
	public final int x, y, width, height;

	public CATRect(int pX, int pY, int pWidth, int pHeight) {
		x = pX;
		y = pY;
		width = pWidth;
		height = pHeight;
	}
}
