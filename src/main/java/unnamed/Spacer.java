/*
 * A blank item that cannot take focus; it paints nothing and only holds a fixed width and a height
 * that is set later.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Empty room between items. */
public final class Spacer extends Component2 {
    public Spacer(int width) {
        this.boundsWidth = width;
        setFocusable(false);
    }

    public void setHeight(int height) {
        this.boundsHeight = height;
    }

    public void paint(Graphics g) {
    }
}
