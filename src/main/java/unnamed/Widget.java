/*
 * Base for screens, each with a bounds rectangle, a RootLayer built from the application context
 * and a Bounds container of child nodes. paint draws the widget's own content through
 * paintContent, then the children from a cached snapshot array, then applies the child removals
 * deferred in pendingRemovals. commitBounds and updateRegion mark the widget dirty and pass the
 * affected area on to the application. initialize runs initContent only once, and the command
 * methods forward to the layer.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    private int counter;
    protected RootLayer layer;
    Bounds container;
    public Listener listener;
    public RecordMatcher handler;
    public Dispatcher dispatcher;
    public Rectangle bounds;
    public boolean dirty;
    private boolean initialized;
    /**
     * These flags are static but not final. hasFlag needs every bit in its argument set, so
     * hasFlag(3) is true only when the widget is both visible and focusable.
     */
    public static int FLAG_VISIBLE = 1;
    public static int FLAG_FOCUSABLE = 2;
    private int flags;

    public Widget() {
        // Fills the whole screen from the origin.
        this(0, 0, AppBase.instance.getScreenWidth(), AppBase.instance.getScreenHeight());
    }

    public Widget(int width, int height) {
        // Centers the widget; on a 240-wide screen a 200-wide widget gets x = 20. The arithmetic
        // shift rounds down, and a widget wider than the screen gets a negative origin, so 280
        // wide gives -40 >> 1 = -20.
        this((AppBase.instance.getScreenWidth() - width) >> 1, (AppBase.instance.getScreenHeight() - height) >> 1, width, height);
    }

    public Widget(int x, int y, int width, int height) {
        this.counter = 0;
        this.listener = null;
        this.bounds = new Rectangle();
        // True means initContent has not run yet, and initialize clears it.
        this.initialized = true;
        this.flags = (Widget.FLAG_VISIBLE | Widget.FLAG_FOCUSABLE);
        this.bounds.setBounds(x, y, width, height);
        this.layer = new RootLayer(AppBase.instance.getContext());
        // The container takes its size from the bounds at construction only, so later calls to
        // setSize leave it unchanged.
        this.container = new Bounds(this.bounds.getWidth(), this.bounds.getHeight());
        this.container.owner = this;
        this.dirty = true;
    }

    public final void commitBounds() {
        if(this.layer != null && this.layer.isActive()) {
            if(this.layer.canUpdate(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height)) {
                this.layer.invalidate();
            }
        }

        this.dirty = true;
        AppBase.instance.updateRegion(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
    }

    public final void updateRegion(int sx, int sy, int width, int height) {
        if(this.layer != null && this.layer.isActive() && this.layer.canUpdate(sx, sy, width, height)) {
            this.layer.updateRegion(sx, sy, width, height);
        }

        this.dirty = true;
        // sx and sy are relative to the widget, so its origin is added for the application. A
        // widget at (10, 20) with a region at (5, 5) reports (15, 25).
        AppBase.instance.updateRegion(sx + this.bounds.x, sy + this.bounds.y, width, height);
    }

    public final int getStyle() {
        return 0;
    }

    public final void paint(Graphics g) {
        this.paintContent(g);
        // Draw children.
        if(this.container == null) return;

        Bounds cont = this.container;
        // The snapshot is rebuilt only when the child list has changed, and the copy is made under
        // the list's lock so painting can iterate without holding it.
        if(cont.dirty) {
            cont.dirty = false;
            synchronized(cont.children) {
                cont.childArray = new ChildNode[cont.children.size()];
                cont.children.copyInto(cont.childArray);
            }
        }

        int i = 0;
        if(cont.childArray.length > 0) {
            // In this mode only children flagged dirty are painted. The flag is cleared even for
            // an invisible child.
            if(cont.checkDirty) {
                while(i < cont.childArray.length) {
                    ChildNode child = cont.childArray[i++];
                    if(child.dirty) {
                        child.dirty = false;
                        if(child.isVisible()) {
                            cont.paintChild(child, g);
                        }
                    }
                }
            }
            else {
                while(i < cont.childArray.length) {
                    ChildNode child = cont.childArray[i++];
                    if(child.isVisible()) {
                        cont.paintChild(child, g);
                    }
                }
            }
        }

        // Resets the translation to the origin and the clip to the container's size after children
        // may have changed both.
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
        g.setClip(0, 0, cont.width, cont.height);
        // Removals wait until painting is done so the snapshot in use is not disturbed. Setting
        // dirty makes the next paint rebuild the snapshot.
        if(!cont.pendingRemovals.isEmpty()) {
            Enumeration enumeration = cont.pendingRemovals.elements();
            synchronized(cont.children) {
                while(enumeration.hasMoreElements()) {
                    cont.children.removeElement(enumeration.nextElement());
                }
            }

            cont.pendingRemovals.removeAllElements();
            cont.dirty = true;
        }
    }

    public final void initialize() {
        if(this.initialized) {
            this.initialized = false;
            this.initContent();
        }

    }

    public final boolean hasFlag(int flag) {
        if((this.flags & flag) == flag) {
            return true;
        }

        return false;
    }

    protected abstract void paintContent(Graphics graphics);

    protected abstract void initContent();

    /** A screen's state and data, for screens driven by a task; nothing by default. */
    void setState(int state) {
    }

    void setData(Object data) {
    }

    public void addCommand(Command command) {
        this.layer.addCommand(command);
    }

    public void removeCommand(Command command) {
        this.layer.removeCommand(command);
    }

    public void clearCommands() {
        this.layer.clear();
    }

    public final Bounds getContainer() {
        return this.container;
    }

    final RootLayer getLayer() {
        // A ChildNode uses its own layer. Any other widget defers, recursively, to the owner of
        // its container, unless that owner is null or the widget itself.
        if(this instanceof ChildNode) {
            return this.layer;
        }
        if(this.container != null) {
            Widget owner;
            if((owner = this.container.getOwner()) != this && owner != null) {
                return owner.getLayer();
            }
        }

        return this.layer;
    }

    public final int getBoundsWidth() {
        return this.bounds.width;
    }

    public final int getBoundsHeight() {
        return this.bounds.height;
    }

    public final int getX() {
        return this.bounds.x;
    }

    public final int getY() {
        return this.bounds.y;
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    public void setHandler(RecordMatcher r) {
        this.handler = r;
    }

    public final void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Only the bounds change; the container and the layer keep their earlier size.
     */
    protected void setSize(int width, int height) {
        this.bounds.setSize(width, height);
    }
}
