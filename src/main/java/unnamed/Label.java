/*
 * Draws a label's text or image and works out how big the label is. updateSize runs from both
 * constructors and from setText. It wraps the text into lines and sets boundsWidth and
 * boundsHeight. paint then draws those stored lines, placed by the anchor, and stops at the bottom
 * of the bounds. An image label skips wrapping and is sized and drawn from the image alone.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text wrapped to the label's width, or an image. A fixed-size label keeps its width; otherwise
 * it narrows to its longest line. With autoSize the height follows the lines.
 */
public final class Label extends Component2 {
    /**
     * Read only in updateSize, so a change takes effect at the next updateSize or setText.
     */
    public boolean fixedSize = true;
    private final int width;
    private final Image image;
    private String text = "";
    private Vector lines = new Vector();

    public Label(int width) {
        this.width = width;
        this.image = null;
        setType("label");
        setFocusable(false);
        updateSize();
    }

    public Label(Image image) {
        // A null image gives width 0, and because image is then null the label takes the text
        // path.
        this.width = image == null ? 0 : image.getWidth();
        this.image = image;
        setType("label");
        setFocusable(false);
        updateSize();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        updateSize();
    }

    public String getText() {
        return this.text;
    }

    public void updateSize() {
        int inset = inset();
        if (this.image != null) {
            this.boundsWidth = this.image.getWidth() + 2 * inset;
            this.boundsHeight = this.image.getHeight() + 2 * inset;
            return;
        }
        // The wrap width never drops below one 'W'. For example, width 10 with inset 6 would give
        // -2, but the floor still leaves room for one character per line.
        this.lines = TextWrapper2.wrap(this.text, this.font, Math.max(this.font.charWidth('W'), this.width - 2 * inset), 0);
        int widest = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            widest = Math.max(widest, this.font.stringWidth((String) this.lines.elementAt(i)));
        }
        // A fixed label keeps its given width; otherwise, with a widest line of 50 and inset 2,
        // the width is 54.
        this.boundsWidth = this.fixedSize ? this.width : widest + 2 * inset;
        // Without autoSize the label is one row tall, whatever the number of lines.
        int rows = this.autoSize ? Math.max(1, this.lines.size()) : 1;
        // Each row is the font height plus 2. With a font height of 12, three lines, autoSize on
        // and inset 2, the height is 3*14+4 = 46.
        this.boundsHeight = rows * (this.font.getHeight() + 2) + 2 * inset;
    }

    public void paint(Graphics g) {
        paintFrame(g);
        int inset = inset();
        if (this.image != null) {
            g.drawImage(this.image, this.boundsX + inset, this.boundsY + inset, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int anchor = getAnchor();
        // HCENTER is tested before RIGHT, so if both bits are set the text is centred.
        int x = (anchor & Graphics.HCENTER) != 0 ? this.boundsX + this.boundsWidth / 2
                : (anchor & Graphics.RIGHT) != 0 ? this.boundsX + this.boundsWidth - inset : this.boundsX + inset;
        // Only the horizontal anchor bits are kept, and LEFT is the default, because drawString
        // needs exactly one horizontal anchor next to TOP.
        int align = (anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0 ? anchor & (Graphics.HCENTER | Graphics.RIGHT) : Graphics.LEFT;
        int y = this.boundsY + inset;
        // A line is drawn only if it starts above the bottom edge of the bounds; one that starts
        // above the edge is drawn whole even if it runs past it.
        for (int i = 0; i < this.lines.size() && y < this.boundsY + this.boundsHeight; i++) {
            g.drawString((String) this.lines.elementAt(i), x, y, Graphics.TOP | align);
            y += this.font.getHeight() + 2;
        }
    }
}
