/*
 * A single-line choice widget that shows one entry, from a string list or an image list, between
 * two triangle arrows, with an optional caption in front. Each constructor sizes the entry box to
 * fit the widest entry and then sets compact mode. paint draws the caption, then a box whose style
 * follows the expanded, focused and checked state, then the selected entry and the arrows. The
 * shared state is selected and the inherited expanded flag: a pointer press or show sets expanded,
 * hide clears it, and only while it is set do left and right keys change selected.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one entry of items or images at a time, with an arrow on each side. Left and right keys
 * change the selection only while expanded.
 */
public final class OptionChooser extends Component2 {
    /**
     * Exactly one of images and items is set by the constructor and the other stays null. paint
     * tests images first, while setSelectedIndex tests items first.
     */
    private Image[] images;
    public String[] items;
    public int selected;
    private int itemWidth;
    private int itemHeight;
    /**
     * arrowSize is the triangle height. arrowGap is both the triangle width and the offset of the
     * caption from the left bound.
     */
    private int arrowSize = 8;
    private int arrowGap = 8;
    private boolean compact = false;
    private int alignment = Graphics.HCENTER | Graphics.BOTTOM;
    
    public OptionChooser(int width, Image[] imgs) {
        this.setType("choice");
        this.images = imgs;
        this.boundsWidth = width;
        // The box is at least width + 6 wide and grows to the widest image, while itemHeight grows
        // from 0 to the tallest image. For example, width 40 with images 30 and 50 wide gives
        // itemWidth 50.
        this.itemWidth = width + 6;
        for (int i = 0; i < this.images.length; i++) {
            this.itemWidth = this.images[i].getWidth() > this.itemWidth ? this.images[i].getWidth() : this.itemWidth;
            this.itemHeight = this.images[i].getHeight() > this.itemHeight ? this.images[i].getHeight() : this.itemHeight; 
        }
        this.setCompact(true);        
    }
    
    public OptionChooser(int width, String[] strs) {
        this.setType("choice");
        this.items = strs;
        this.boundsWidth = width;
        this.itemWidth = width + 6;
        for (int i = 0; i < this.items.length; i++) {
            // Widths are measured with the default font, but itemHeight below uses the component's
            // font. With width 60 and strings of 45 and 80 px, itemWidth becomes 80.
            int stringWidth = Font.getDefaultFont().stringWidth(this.items[i]);
            // 最大の幅でオプションの幅を設定
            this.itemWidth = stringWidth > this.itemWidth ? stringWidth : this.itemWidth;
        }
        this.itemHeight = this.font.getHeight();
        this.setCompact(true);
    }
    
    public final void paint(Graphics g) {
        // Holds the top edge until the arrows are placed, where it becomes the vertical centre.
        int centerY = this.boundsY;
        int textX = this.boundsX + this.arrowGap;
        
        // The caption sits at the top-left bound and pushes the box right by its width plus 3 px.
        if (super.caption != null && super.caption.length() > 0) {
            if (this.focused) {
                g.setColor(this.focusTextColor);
                g.drawString(super.caption, textX, this.boundsY, 0);
            } else {
                g.setColor(this.textColor);
                g.drawString(super.caption, textX, this.boundsY, 0);
            }
            textX += this.font.stringWidth(super.caption) + 3;
        }
        
        // Expanded and focused draw the same filled box, and only the unfocused state draws an
        // outline. A checked box is filled inset by borderWidth on every side: itemWidth 50 and
        // border 2 give an inner width of 46.
        if (this.expanded) {
            g.setColor(this.focusBorderColor);
            g.fillRect(textX, centerY, this.itemWidth, this.itemHeight);
            if (this.checked) {
                g.setColor(this.focusBackColor);
                g.fillRect(textX + this.borderWidth, centerY + this.borderWidth, 
                        this.itemWidth - (this.borderWidth << 1), this.itemHeight - (this.borderWidth << 1));
            }
        } else if (this.focused) {
            g.setColor(this.focusBorderColor);
            g.fillRect(textX, centerY, this.itemWidth, this.itemHeight);
            if (this.checked) {
                g.setColor(this.focusBackColor);
                g.fillRect(textX + this.borderWidth, centerY + this.borderWidth, 
                        this.itemWidth - (this.borderWidth << 1), this.itemHeight - (this.borderWidth << 1));
            }
        } else {
            g.setColor(this.borderColor);
            g.drawRect(textX, centerY, this.itemWidth, this.itemHeight);
            if (this.checked) {
                g.setColor(this.fillColor);
                g.fillRect(textX + this.borderWidth, centerY + this.borderWidth, 
                        this.itemWidth - (this.borderWidth << 1), this.itemHeight - (this.borderWidth << 1));
            }
        }

        // In the image path, selected must index an existing image.
        if (this.images != null && this.images[this.selected] != null) {
            // The default HCENTER|BOTTOM takes the centred branch, anchored at the box bottom.
            if ((this.alignment & Graphics.RIGHT) > 0) {
                g.drawImage(this.images[this.selected], textX + this.itemWidth + 4, centerY + this.itemHeight, this.alignment);
            } else if ((this.alignment & Graphics.LEFT) > 0) {
                g.drawImage(this.images[this.selected], textX + 4, centerY + this.itemHeight, this.alignment);
            } else if ((this.alignment & Graphics.HCENTER) > 0) {
                g.drawImage(this.images[this.selected], textX + (this.itemWidth >> 1), centerY + this.itemHeight, this.alignment);
            }
        } else {
            if (this.focused) {
                g.setColor(this.focusTextColor);
            } else {
                g.setColor(this.textColor);
            }
    
            // If alignment has none of RIGHT, LEFT or HCENTER, no entry is drawn. Text is anchored
            // at the box bottom, centreY + itemHeight.
            if ((this.alignment & Graphics.RIGHT) > 0) {
                g.drawString(this.items[this.selected], textX + this.itemWidth + 4, centerY + this.itemHeight, this.alignment);
            } else if ((this.alignment & Graphics.LEFT) > 0) {
                g.drawString(this.items[this.selected], textX + 4, centerY + this.itemHeight, this.alignment);
            } else if ((this.alignment & Graphics.HCENTER) > 0) {
                g.drawString(this.items[this.selected], textX + (this.itemWidth >> 1), centerY + this.itemHeight, this.alignment);
            }
        }
        
        // Arrows reuse the colour set last: the text colour, or the box colour for images. With
        // boundsY 10 and itemHeight 20, the centre is 20 and each triangle spans y 16 to 24, with
        // its tip arrowGap plus borderWidth outside the box.
        centerY += this.itemHeight / 2;
        int leftX = textX - this.borderWidth - this.arrowGap;
        int rightX = textX + this.borderWidth + this.itemWidth + this.arrowGap;
        int topY = centerY - this.arrowSize / 2;
        int bottomY = centerY + this.arrowSize / 2;
        
        g.fillTriangle(leftX, centerY, leftX + this.arrowGap, topY, leftX + this.arrowGap, bottomY);
        g.fillTriangle(rightX, centerY, rightX - this.arrowGap, topY, rightX - this.arrowGap, bottomY);
    }
    
    /**
     * Clamps into the entries (items, or images for an image choice), so -1 becomes 0. With no
     * entries the result is -1.
     */
    public final void setSelectedIndex(int index) {
        // 0以上にする
        index = Math.max(0, index);
        // 最大値に補正
        this.selected = Math.min((items != null ? items.length : images.length) - 1, index);
    }
    
    /**
     * Size is the box plus twice each of border, padding and margin, plus 4, and the width adds
     * two arrow gaps. For example, itemWidth 50, border 1, padding 2 and margin 0 give 50+2+4+0+4
     * = 60, then 76.
     */
    public final void updateSize() {
        this.boundsWidth = this.itemWidth + (this.borderWidth << 1) + (this.padding << 1) + (this.margin << 1) + 4;
        this.boundsHeight = this.itemHeight + (this.borderWidth << 1) + (this.padding << 1) + (this.margin << 1) + 4;
        this.boundsWidth += this.arrowGap << 1;
    }

    /**
     * updateSize recomputes boundsWidth from itemWidth, so only the offsetX added to itemWidth
     * carries into the result. offsetY changes nothing.
     */
    public final void moveBy(int offsetX, int offsetY) {
        this.boundsWidth += offsetX;
        this.itemWidth += offsetX;
        this.updateSize();
    }    
    
    protected final void hide() {
        // Clearing expanded stops left and right from changing the selection and returns paint to
        // the focused or unfocused box.
        this.expanded = false;
    }

    protected final void show() {
        this.expanded = true;
    }    

    // 子コンポーネントからのイベントを処理
    public final boolean handleChildEvent(Component2 component, int eventType) {
        // While expanded, a child event the superclass does not handle is still reported as
        // handled, so it goes no further.
        boolean result = super.handleChildEvent(component, eventType);
        if (this.expanded && !result) {
            return true;
        }
        return result;
    }
    
    // キーイベントの処理
    public final boolean handleKeyEvent(Cell keyEvent) {
        // Left and right step back and forward, clamped at the ends with no wrap-around.
        if (this.expanded && keyEvent.isPressed()) {
            // setSelectedIndex clamps, so the key is consumed even at either end. Other keys, and
            // every key while collapsed, go to the superclass.
            if (Canvas.LEFT == keyEvent.gameAction) {
                this.setSelectedIndex(this.selected - 1);
                return true;
            } else if (Canvas.RIGHT == keyEvent.gameAction) {
                this.setSelectedIndex(this.selected + 1);
                return true;
            }
        }
        return super.handleKeyEvent(keyEvent);
    }    
        
    // ポインターイベントの処理
    public final boolean handlePointerEvent(PointerEvent pointerEvent) {
        // A press only expands the chooser; it never picks an entry. Releases and other pointer
        // events go to the superclass.
        if (pointerEvent.isPressed()) {
            this.expanded = true;
            return true;
        } else {
            return super.handlePointerEvent(pointerEvent);
        }
    }
}
