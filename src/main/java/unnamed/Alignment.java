/*
 * Offsets that place an item of size rwidth or rheight inside width or height: LEFT or TOP give 0,
 * RIGHT or BOTTOM the far edge, anything else centres by halving.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Alignment {

	private Alignment() {
	}

	public static int alignX(int width, int rwidth, int align) {
		if ((align & Graphics.LEFT) != 0) {
			return 0;
		}
		if ((align & Graphics.RIGHT) != 0) {
			return width - rwidth;
		}
		return (width - rwidth) >> 1;
	}

	public static int alignY(int height, int rheight, int align) {
		if ((align & Graphics.TOP) != 0) {
			return 0;
		}
		if ((align & Graphics.BOTTOM) != 0) {
			return height - rheight;
		}
		return (height - rheight) >> 1;
	}

}
