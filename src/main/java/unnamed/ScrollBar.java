/*
 * A scroll bar component drawn either from four optional images (top cap, bottom cap, tiled centre
 * track and fill thumb) or from plain rectangles. The constructor reads sizes from the style
 * sheet, loads the images and calls updateLayout, which sizes an orientation-1 bar from its images
 * and resets the value to 0 of 100. setValue turns a value into a pixel offset of the thumb: along
 * y for orientation 1 and along x for orientation 2. paint draws from that offset. positionToValue
 * maps a y coordinate back to a fraction of the track.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar extends Component2 {
    private int orientation;
    private int maxValue;
    private int value;
    private int barLength;
    private int barOffset;
    /**
     * Starts as the style sheet's "scrollbar:barsize". The vertical layout replaces it with the
     * fill image height.
     */
    int thumbSize;
    int thumbOffset;
    public Image barTop;
    public Image barBottom;
    public Image barCenter;
    public Image barFill;
    private boolean hasImages;
    /**
     * The requested height, raised in updateLayout to fit the caps and the taller of the centre
     * and fill images.
     */
    private int trackHeight;

    /**
     * A missing image counts as 0 tall, so the layout sums work with any image absent.
     */
    int getTopHeight()
    {
        if (this.barTop == null) {
            return 0;
        } else {
            return this.barTop.getHeight();
        }
    }

    private int getBottomHeight()
    {
        if (this.barBottom == null) {
            return 0;
        } else {
            return this.barBottom.getHeight();
        }
    }

    private int getCenterHeight() {
        if (this.barCenter == null) {
            return 0;
        } else {
            return this.barCenter.getHeight();
        }
    }

    private int getFillHeight() {
        if (this.barFill == null) {
            return 0;
        } else {
            return this.barFill.getHeight();
        }
    }

    public ScrollBar(byte orientation, int barLength, int height) {
        this.orientation = orientation;
        this.trackHeight = height;
        this.thumbSize = AppBase.styleSheet.getInt("scrollbar:barsize");
        AppBase.styleSheet.getInt("scrollbar:scrollstep");
        this.barLength = AppBase.styleSheet.getInt("scrollbar:barlength");
        // loadImage appends ".png" and returns null for a missing resource.
        this.barTop = UIUtil.loadImage("/res/ui/item/bartop");
        this.barBottom = UIUtil.loadImage("/res/ui/item/barbottom");
        this.barCenter = UIUtil.loadImage("/res/ui/item/barcent");
        this.barFill = UIUtil.loadImage("/res/ui/item/barfill");
        this.setType("scrollbar");
        this.updateLayout();
    }

    public final void updateLayout() {
        // Only the centre and fill images are required for image drawing; the caps are optional.
        this.hasImages = (this.barCenter != null & this.barFill != null);
        if (this.orientation == 1) {
            try {
                // Vertically, the thumb length is the fill height, or 0 with no fill image.
                this.barLength = this.thumbSize = this.getFillHeight();
                // 全画像の最大幅をバー幅にする
                this.barWidth = Math.max(Math.max(Math.max(Math.max(0, (this.barTop == null) ? 0 : this.barTop.getWidth()), (this.barBottom == null) ? 0 : this.barBottom.getWidth()), (this.barCenter == null) ? 0 : this.barCenter.getWidth()), (this.barFill == null) ? 0 : this.barFill.getWidth());
                // The insets are doubled as a group, since + binds tighter than <<. For example,
                // barWidth 10, padding 2, margin 1 and border 1 give 10 + 8 = 18.
                this.boundsWidth = this.barWidth + (this.padding + this.margin + this.borderWidth << 1);
            }
            catch (Exception ex) {
                // If anything above throws, width and length fall back to the style sheet's
                // thumbSize.
                this.barLength = this.barWidth = this.thumbSize;
                this.boundsWidth = this.thumbSize + (this.padding + this.margin + this.borderWidth << 1);
            }
            if (this.hasImages) {
                // The track is stretched to fit its images. Caps of 5 and 5, centre 10 and fill 20
                // need at least 30.
                this.trackHeight = Math.max(this.trackHeight, this.getTopHeight() + this.getBottomHeight() + Math.max(this.getCenterHeight(), this.getFillHeight()));
                // barLength is the thumb's travel inside the insets. Height 100, no insets, caps 5 and 5, and fill 20 give 70.
                this.barLength = this.trackHeight - 2 * inset() - this.getTopHeight() - this.getBottomHeight() - this.getFillHeight();
            }
            this.boundsHeight = this.trackHeight;
            // railLength is the inner length, boundsHeight minus the insets at both ends.
            this.railLength = this.boundsHeight - (this.padding + this.margin + this.borderWidth << 1);
        }
        // Each layout resets the value to 0 of 100, so an earlier setValue is lost. Other
        // orientations keep their style-sheet barLength and existing bounds.
        this.setValue(0, 100);
    }

    public final void paint(Graphics g) {
        // 枠線の描画
        if (this.borderWidth > 0) {
            if (this.focused) {
                g.setColor(this.focusBorderColor);
            } else {
                g.setColor(this.borderColor);
            }

            int i;
            for (i = 0; i < this.borderWidth; ++i) {
                // Draws borderWidth rectangles, each 1 px further inside.
                g.drawRect(this.boundsX + i, this.boundsY + i, this.boundsWidth - (i << 1), this.boundsHeight - (i << 1));
            }
        }
        // 本体領域
        int innerY = this.boundsY + this.borderWidth + this.padding + this.margin;
        // The content origin, after border, padding and margin.
        int innerX = this.boundsX + this.borderWidth + this.padding + this.margin;
        // The image path ignores focus and orientation and always draws vertically.
        if (hasImages) {//画像版
            if (this.barTop != null) {
                g.drawImage(this.barTop, innerX, innerY, 0);
            }
            if (this.barBottom != null) {
                // The bottom cap ends at the end of the rail.
                g.drawImage(this.barBottom, innerX, innerY + this.railLength - this.getBottomHeight(), 0);
            }

            int middleY = innerY+this.getTopHeight();
            int middleHeight = this.railLength-this.getTopHeight()-this.getBottomHeight();

            // The clip limits the tiled track to the space between the caps and cuts off the last
            // partial tile. Later drawing with this Graphics keeps this clip.
            g.setClip(innerX, innerY + this.getTopHeight(), this.boundsWidth , middleHeight);
            // This is a ceiling division: middleHeight 45 with a centre image 10 tall gives 5
            // rows.
            int rows = middleHeight / this.getCenterHeight() + (middleHeight % this.getCenterHeight() > 0 ? 1 : 0);
            UIUtil.tileImage(g, this.barCenter, innerX, middleY, rows, 1);

            // The thumb is centred across barWidth and placed thumbOffset below the top cap. For
            // example, barWidth 12 and a fill 8 wide give an x offset of 2.
            g.drawImage(this.barFill, innerX+(this.barWidth-this.barFill.getWidth())/2, middleY + this.thumbOffset, 0);

            return;
        }
        //画像無し
        if (this.focused) {
            // Focused bars use focusBackColor for the rail and focusTextColor for the thumb.
            // Orientation 1 draws a barWidth × barLength thumb moved down, and otherwise a
            // barLength × railLength thumb moved across.
            g.setColor(this.focusBackColor);
            g.fillRect(innerX, innerY, this.barWidth, this.railLength);
            g.setColor(this.focusTextColor);
            if (this.orientation == 1) {
                g.fillRect(innerX + this.barOffset, innerY + this.thumbOffset, this.barWidth, this.barLength);
            }
            else {
                g.fillRect(innerX + this.barOffset, innerY + this.thumbOffset, this.barLength, this.railLength);
            }
        }
        else {
            g.setColor(this.fillColor);
            g.fillRect(innerX, innerY, this.barWidth, this.railLength);
            g.setColor(this.textColor);
            if (this.orientation == 1) {
                // When unfocused and vertical, a fill image present without a centre image is
                // drawn as the thumb in place of the rounded rectangle.
                if (this.barFill != null) {
                    g.drawImage(this.barFill, innerX + this.barOffset, innerY + this.thumbOffset, 0);
                    return;
                }
                g.fillRoundRect(innerX + this.barOffset, innerY + this.thumbOffset, this.barWidth, this.barLength, 4, 4);
            }
            else {
                g.fillRoundRect(innerX + this.barOffset, innerY + this.thumbOffset, this.barLength, this.railLength, 4, 4);
            }
        }
    }

    public final void setValue(int value, int max) {
        this.value = value;
        // A max of 0 is treated as 100 so the division is defined. For example, value 25, max 100
        // and barLength 70 give 25·100·70/100/100 = 17. The product value × 100 × barLength must
        // stay within int. Other orientations leave both offsets unchanged.
        this.maxValue = max == 0 ? 100 : max;
        if (this.orientation == 1) {
            this.barOffset = 0;
            this.thumbOffset = this.value * 100 * this.barLength / this.maxValue / 100;
        }
        else if (this.orientation == 2) {
            this.thumbOffset = 0;
            this.barOffset = this.value * 100 * this.barLength / this.maxValue / 100;
        }
    }

    /**
     * Sizing happens only in updateLayout.
     */
    public final void updateSize() {}

    /**
     * The fraction is taken over the height between the caps and is not clamped, so it can fall
     * below 0 or above 1. With boundsY 0, no insets, caps 5 and 5 and height 100, pos 50 gives
     * 45/90 = 0.5.
     */
    public final double positionToValue(int pos) {
        double height = this.boundsHeight - getTopHeight() - getBottomHeight();
        return (pos - this.boundsY - getTopHeight() - this.borderWidth - this.padding - this.margin) / height;
    }

    /**
     * barWidth is the cross-axis width, and railLength (below) is the inner track length;
     * updateLayout sets both for vertical bars.
     */
    private int barWidth;
    private int railLength;
}
