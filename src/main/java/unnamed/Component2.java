package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A UI item placed in a panel. x and y are its place in the panel's content; it paints itself at
 * boundsX, boundsY with the size boundsWidth x boundsHeight. Fire pressed and released makes an
 * action, which goes to the action listener with ACTION; other keys go to the key listener and
 * the input filters (a script's onAction) with their key code.
 */
public abstract class Component2 extends Rectangle implements InputFilter {
    public static final int PRESSED = 0;
    public static final int RELEASED = 1;
    public static final int ACTION = 4;

    private static int lastId;

    public int boundsX;
    public int boundsY;
    public int boundsWidth;
    public int boundsHeight;
    public int padding;
    public int margin;
    public int borderWidth;
    public int textColor = 0xFFFFFF;
    public int fillColor = 0x0E53A0;
    public int focusTextColor = 0xFFFFFF;
    public int focusBackColor = 0xFF9900;
    public int borderColor = 0xFFFFFF;
    public int focusBorderColor = 0xFF9900;
    public Font font = FontHolder.font;
    public String caption;
    public boolean focused;
    public boolean expanded;
    public boolean checked;
    public boolean autoSize;

    private final String id;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean focusable = true;
    private boolean filled;
    private boolean pressed;
    private int hgap;
    private int vgap;
    private int anchor = Graphics.TOP | Graphics.LEFT;
    private InputFilter keyListener;
    private InputFilter actionListener;
    private final Vector inputFilters = new Vector();
    ScriptEventMessage message;

    protected Component2() {
        synchronized (Component2.class) {
            this.id = "c" + (++lastId);
        }
    }

    /** Takes the style sheet's colours and sizes for this kind of item, where it has them. */
    protected final void setType(String type) {
        StyleSheet style = AppBase.styleSheet;
        String prefix = type + ":";
        if (style.contains(prefix + "color")) {
            this.textColor = style.getInt(prefix + "color");
        }
        if (style.contains(prefix + "bgcolor")) {
            this.fillColor = style.getInt(prefix + "bgcolor");
        }
        if (style.contains(prefix + "bordercolor")) {
            this.borderColor = style.getInt(prefix + "bordercolor");
        }
        this.borderWidth = style.getInt(prefix + "border");
        this.padding = style.getInt(prefix + "padding");
        this.margin = style.getInt(prefix + "margin");
    }

    public abstract void paint(Graphics g);

    /** Works out boundsWidth and boundsHeight from the content; run before each layout. */
    public void updateSize() {
    }

    public int getWidth() {
        return this.boundsWidth;
    }

    public int getHeight() {
        return this.boundsHeight;
    }

    /** Moves the item; its hit box takes its current size. */
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        this.boundsX = x;
        this.boundsY = y;
        setSize(getWidth(), getHeight());
    }

    /** A compact item takes the size of its content at once. */
    public final void setCompact(boolean compact) {
        if (compact) {
            updateSize();
        }
    }

    /** The inset of the content from the edge. */
    protected final int inset() {
        return this.borderWidth + this.padding + this.margin;
    }

    /** Draws the background and border for the item's state. */
    protected final void paintFrame(Graphics g) {
        if (this.focused || this.filled) {
            g.setColor(this.focused ? this.focusBackColor : this.fillColor);
            g.fillRect(this.boundsX + this.margin, this.boundsY + this.margin, this.boundsWidth - 2 * this.margin,
                    this.boundsHeight - 2 * this.margin);
        }
        if (this.borderWidth > 0) {
            g.setColor(this.focused ? this.focusBorderColor : this.borderColor);
            g.drawRect(this.boundsX + this.margin, this.boundsY + this.margin, this.boundsWidth - 2 * this.margin - 1,
                    this.boundsHeight - 2 * this.margin - 1);
        }
        g.setColor(this.focused ? this.focusTextColor : this.textColor);
        g.setFont(this.font);
    }

    public boolean handleKeyEvent(Cell cell) {
        if (!this.enabled) {
            return false;
        }
        if (cell.gameAction == Canvas.FIRE) {
            return accept(this, cell.isPressed() ? PRESSED : RELEASED);
        }
        boolean used = false;
        if (cell.isPressed()) {
            if (this.keyListener != null) {
                used = this.keyListener.accept(this, cell.keyCode);
            }
            for (int i = 0; i < this.inputFilters.size(); i++) {
                used |= ((InputFilter) this.inputFilters.elementAt(i)).accept(this, cell.keyCode);
            }
        }
        return handleChildEvent(this, cell.keyCode) || used;
    }

    /** A tap on the item presses it. */
    public boolean handlePointerEvent(PointerEvent event) {
        return this.enabled && event.isPressed() && accept(this, PRESSED) && accept(this, RELEASED);
    }

    /** Events from the items inside this one; none by default. */
    public boolean handleChildEvent(Component2 component, int eventType) {
        return false;
    }

    /** PRESSED then RELEASED make an action; ACTION makes one at once. */
    public boolean accept(Component2 source, int event) {
        switch (event) {
        case PRESSED:
            this.pressed = true;
            return true;
        case RELEASED:
            if (!this.pressed) {
                return false;
            }
            this.pressed = false;
            return accept(source, ACTION);
        case ACTION:
            if (this.expanded) {
                hide();
            } else {
                show();
            }
            onAction();
            if (this.actionListener != null) {
                this.actionListener.accept(this, ACTION);
            }
            return true;
        default:
            return handleChildEvent(source, event);
        }
    }

    /** What the item itself does on an action, before its listeners hear of it. */
    protected void onAction() {
    }

    protected final boolean isPressed() {
        return this.pressed;
    }

    protected void hide() {
    }

    protected void show() {
    }

    final void setMessage(ScriptEventMessage message) {
        this.message = message;
    }

    final void addInputFilter(InputFilter filter) {
        this.inputFilters.addElement(filter);
    }

    /** Whether a script listens to the item's keys or actions. */
    final boolean isListening() {
        return this.keyListener != null || this.actionListener != null;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isFocusable() {
        return this.focusable;
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public final boolean isFilled() {
        return this.filled;
    }

    public final void setFilled(boolean filled) {
        this.filled = filled;
    }

    public final void setKeyListener(InputFilter listener) {
        this.keyListener = listener;
    }

    public final void setActionListener(InputFilter listener) {
        this.actionListener = listener;
    }

    public final int getHgap() {
        return this.hgap;
    }

    public final void setHgap(int hgap) {
        this.hgap = hgap;
    }

    public final int getVgap() {
        return this.vgap;
    }

    public final void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public final int getAnchor() {
        return this.anchor;
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final Font getContentFont() {
        return this.font;
    }

    public final void setContentFont(Font font) {
        this.font = font;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    public final int getBackgroundColor() {
        return this.fillColor;
    }

    public final void setBackgroundColor(int color) {
        this.fillColor = color;
    }

    public final int getFocusedForeGroundColor() {
        return this.focusTextColor;
    }

    public final void setFocusedForeGroundColor(int color) {
        this.focusTextColor = color;
    }

    public final int getFocusColor() {
        return this.focusBackColor;
    }

    public final void setFocusColor(int color) {
        this.focusBackColor = color;
    }

    public final int getBorderColor() {
        return this.borderColor;
    }

    public final void setBorderColor(int color) {
        this.borderColor = color;
    }

    public final int getBorderSize() {
        return this.borderWidth;
    }

    public final void setBorderSize(int size) {
        this.borderWidth = size;
    }

    public final int getMarginSize() {
        return this.margin;
    }

    public final void setMarginSize(int size) {
        this.margin = size;
    }

    public final int getPaddingSize() {
        return this.padding;
    }

    public final void setPaddingSize(int size) {
        this.padding = size;
    }
}
