package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item that holds a list of items. Its size is its own width and height; keys it does not use
 * itself go to the focused item of its list.
 */
public class Container2 extends Component2 {
    private ItemList2 list;

    final void setList(ItemList2 list) {
        this.list = list;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void paint(Graphics g) {
        paintContent(g);
    }

    public void paintContent(Graphics g) {
    }

    public void setLayout(ComponentLayout layout) {
        this.list.setLayout(layout);
    }

    public boolean handleKey(Cell cell) {
        Component2 focused = this.list == null ? null : this.list.getFocusedItem();
        return focused != null && focused.handleKeyEvent(cell);
    }
}
