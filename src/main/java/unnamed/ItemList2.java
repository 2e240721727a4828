package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The items of a panel, in order, with the one that has the focus. The view is the visible part
 * of the content; the layout places the items from the offset.
 */
public final class ItemList2 {
    public final Vector items = new Vector();
    public ComponentLayout layout;
    private final Vector listeners = new Vector();
    private final int baseWidth;
    private final int baseHeight;
    private int viewWidth;
    private int viewHeight;
    private int offsetX;
    private int offsetY;
    private int focusIndex = -1;

    public ItemList2(int viewWidth, int viewHeight) {
        this.baseWidth = this.viewWidth = viewWidth;
        this.baseHeight = this.viewHeight = viewHeight;
        setLayout(new ComponentLayout());
    }

    public void setLayout(ComponentLayout layout) {
        if (this.layout != null) {
            this.layout.release();
        }
        this.layout = layout;
        layout.attach(this);
    }

    public ComponentLayout getLayout() {
        return this.layout;
    }

    public void addItem(Component2 item) {
        this.items.addElement(item);
    }

    public void removeItem(Component2 item) {
        int index = this.items.indexOf(item);
        if (index < 0) {
            return;
        }
        item.focused = false;
        this.items.removeElementAt(index);
        if (index < this.focusIndex) {
            this.focusIndex--;
        } else if (index == this.focusIndex) {
            this.focusIndex = -1;
        }
    }

    public int count() {
        return this.items.size();
    }

    public Component2 itemAt(int index) {
        return index < 0 || index >= this.items.size() ? null : (Component2) this.items.elementAt(index);
    }

    public int indexOfItem(Component2 item) {
        return this.items.indexOf(item);
    }

    /** Gives the item the focus and returns its index. */
    public int focusItem(Component2 item) {
        setFocus(this.items.indexOf(item));
        return this.focusIndex;
    }

    public Component2 findItem(String id) {
        for (int i = 0; i < this.items.size(); i++) {
            Component2 item = (Component2) this.items.elementAt(i);
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    public Enumeration getItems() {
        return this.items.elements();
    }

    public int getFocusIndex() {
        return this.focusIndex;
    }

    public Component2 getFocusedItem() {
        return itemAt(this.focusIndex);
    }

    public void clearFocus() {
        setFocus(-1);
    }

    public void replaceFocus(Component2 old, Component2 item) {
        if (old != null) {
            old.focused = false;
        }
        setFocus(this.items.indexOf(item));
    }

    private void setFocus(int index) {
        Component2 old = getFocusedItem();
        if (old != null) {
            old.focused = false;
        }
        this.focusIndex = index;
        Component2 item = getFocusedItem();
        if (item != null) {
            item.focused = true;
        }
        if (old != item) {
            for (int i = 0; i < this.listeners.size(); i++) {
                ((ScrollListener) this.listeners.elementAt(i)).focusChanged(item, index);
            }
        }
    }

    /** Focuses the next item focus may move to in that direction; false when there is none. */
    public boolean moveFocus(int step) {
        ItemFilter filter = new ItemFilter();
        for (int i = this.focusIndex + step; i >= 0 && i < this.items.size(); i += step) {
            if (filter.accept(itemAt(i))) {
                setFocus(i);
                return true;
            }
        }
        return false;
    }

    public void addListener(ScrollListener listener) {
        this.listeners.addElement(listener);
    }

    public boolean handlePointer(Component2 item, PointerEvent event) {
        return item.handlePointerEvent(event);
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getWidth() {
        return this.viewWidth;
    }

    public int getHeight() {
        return this.viewHeight;
    }

    /** How far content may be dragged past an end: half of this. */
    public int getSize() {
        return this.viewHeight;
    }

    /** Widens the view by the room the panel does not need, such as an absent scroll bar's. */
    public void setContentSize(int extraWidth, int extraHeight) {
        this.viewWidth = this.baseWidth + extraWidth;
        this.viewHeight = this.baseHeight + extraHeight;
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void layout() {
        this.layout.arrange(this.items, this.viewWidth, this.offsetX, this.offsetY);
    }

    /** Paints a shown item at its x and y, keeping the caller's clip. */
    public static void paintItem(Graphics g, Component2 item) {
        if (!item.isVisible()) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        item.boundsX = item.x;
        item.boundsY = item.y;
        item.paint(g);
        g.setClip(cx, cy, cw, ch);
    }
}
