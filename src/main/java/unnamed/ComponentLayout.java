package unnamed;

import java.util.Vector;

/**
 * Places a list's shown items left to right, each after its own gaps, and starts a new row when
 * the next item would pass the view's width. Its size is that of the last arrangement.
 */
public final class ComponentLayout {
    private int width;
    private int height;
    private ItemList2 list;

    void attach(ItemList2 list) {
        this.list = list;
    }

    void arrange(Vector items, int viewWidth, int left, int top) {
        int x = left;
        int y = top;
        int rowHeight = 0;
        this.width = 0;
        for (int i = 0; i < items.size(); i++) {
            Component2 item = (Component2) items.elementAt(i);
            if (item == null || !item.isVisible()) {
                continue;
            }
            item.updateSize();
            int w = item.getHgap() + item.getWidth();
            int h = item.getVgap() + item.getHeight();
            if (x > left && x + w > left + viewWidth) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            item.setPosition(x + item.getHgap(), y + item.getVgap());
            x += w;
            rowHeight = Math.max(rowHeight, h);
            this.width = Math.max(this.width, x - left);
        }
        this.height = y + rowHeight - top;
    }

    /** The size the list's items take, measured by arranging them. */
    public int getWidth() {
        measure();
        return this.width;
    }

    public int getHeight() {
        measure();
        return this.height;
    }

    private void measure() {
        if (this.list != null) {
            arrange(this.list.items, this.list.getViewWidth(), 0, 0);
        }
    }

    public void release() {
        this.list = null;
    }
}
