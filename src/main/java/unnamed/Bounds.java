package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The area of a widget and the child nodes drawn over it (dialogs, a page's view). A child joins
 * through ChildNode.setContainer and leaves through pendingRemovals, applied after a paint.
 */
public final class Bounds {
    public final Vector children = new Vector();
    public ChildNode[] childArray = new ChildNode[0];
    public final Vector pendingRemovals = new Vector();
    public boolean dirty;
    public boolean checkDirty;
    public boolean clearBackground = true;
    public int width;
    public int height;
    Widget owner;

    public Bounds(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Widget getOwner() {
        return this.owner;
    }

    /** Adds the child to its container if it is not there yet, and has it drawn again. */
    public static void invalidate(ChildNode child) {
        Bounds bounds = child.getContainer();
        synchronized (bounds.children) {
            if (!bounds.children.contains(child)) {
                bounds.children.addElement(child);
            }
        }
        bounds.pendingRemovals.removeElement(child);
        bounds.dirty = true;
        child.dirty = true;
        AppBase.instance.updateRegion(child.getX(), child.getY(), child.getBoundsWidth(), child.getBoundsHeight());
    }

    public void remove(ChildNode child) {
        this.pendingRemovals.addElement(child);
        this.dirty = true;
        repaint();
    }

    /** The child draws in its own coordinates, clipped to its size. */
    void paintChild(ChildNode child, Graphics g) {
        int x = child.getX() - g.getTranslateX();
        int y = child.getY() - g.getTranslateY();
        g.translate(x, y);
        g.setClip(0, 0, child.getBoundsWidth(), child.getBoundsHeight());
        try {
            child.paintChildren(g);
        } finally {
            g.translate(-x, -y);
        }
    }

    public void repaint() {
        AppBase.instance.updateRegion(0, 0, this.width, this.height);
    }
}
