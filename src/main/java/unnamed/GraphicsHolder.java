package unnamed;

import javax.microedition.lcdui.Graphics;

/** The Graphics a page paints with, handed to its script. */
public final class GraphicsHolder {
    public Graphics graphics;
}
