/*
 * Sizes itself either from a fixed width and one line of text, or from the largest of its five
 * images. Both kinds add the inset on each side. paint draws the background image centred, or the
 * frame when that image is missing. It then draws the text, or one image chosen by the pressed and
 * toggle state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A button showing an image (pressedImage while pressed, secondImage while a toggle is on) over
 * its background or focusBackground, or a line of text.
 */
public final class Button extends Component2 {
    public Image image;
    public Image pressedImage;
    public Image secondImage;
    public Image background;
    public Image focusBackground;
    private final String text;
    private final int width;

    public Button(Image image) {
        this.image = image;
        this.text = null;
        // The width field is used only by text buttons, so image buttons keep 0.
        this.width = 0;
        setType("button");
        updateSize();
    }

    public Button(int width, String text) {
        this.text = text;
        this.width = width;
        setType("button");
        updateSize();
    }

    public void updateSize() {
        if (this.text != null) {
            this.boundsWidth = this.width;
            // The height fits one line of text plus the inset; with font height 16, border 1,
            // padding 2 and margin 0, the inset is 3 and the height is 16 + 4 + 6 = 26.
            this.boundsHeight = this.font.getHeight() + 4 + 2 * inset();
            return;
        }
        int w = 0;
        int h = 0;
        // Null images are skipped; with a 30x20 image, a 40x24 background and an inset of 2, the
        // size is 44x28. With no images set, it is twice the inset each way.
        Image[] images = { this.image, this.pressedImage, this.secondImage, this.background, this.focusBackground };
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                w = Math.max(w, images[i].getWidth());
                h = Math.max(h, images[i].getHeight());
            }
        }
        this.boundsWidth = w + 2 * inset();
        this.boundsHeight = h + 2 * inset();
    }

    /** A button with a second image is a toggle. */
    protected void onAction() {
        if (this.secondImage != null) {
            this.checked = !this.checked;
        }
    }

    public void paint(Graphics g) {
        int cx = this.boundsX + this.boundsWidth / 2;
        int cy = this.boundsY + this.boundsHeight / 2;
        // A focused button with no focusBackground gets the frame, even when background is set.
        Image back = this.focused ? this.focusBackground : this.background;
        if (back != null) {
            g.drawImage(back, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            paintFrame(g);
        }
        // The pressed image wins over the toggle image, which wins over the plain image; each is
        // used only when it is set.
        Image front = isPressed() && this.pressedImage != null ? this.pressedImage
                : this.checked && this.secondImage != null ? this.secondImage : this.image;
        // A text button draws only its text, even if images are set.
        if (this.text != null) {
            g.setColor(this.focused ? this.focusTextColor : this.textColor);
            g.setFont(this.font);
            // The text starts two pixels inside the inset and is centred vertically on the button.
            g.drawString(this.text, this.boundsX + inset() + 2, cy - this.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (front != null) {
            g.drawImage(front, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
