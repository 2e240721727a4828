/*
 * Abstract widget base that keeps its own width, height, offsets, origin and visibility alongside
 * the bounds held by Widget, and serves as its own record matcher that accepts every cell. The
 * two-argument constructor checks the size against the screen and centres the node, while the
 * four-argument one places it at the given coordinates without checks. Command, listener and
 * container changes call Bounds.invalidate only while a container is attached. layout clears the
 * offsets and copies the size back from the bounds before committing them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ChildNode extends Widget implements ViewNode, RecordMatcher {
    protected int baseX = 0;
    protected int baseY = 0;

    /**
     * Cleared to zero by layout.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;

    protected int width;
    /**
     * Kept apart from bounds: setWidth and setHeight change only these fields, and layout
     * overwrites them from the bounds size.
     */
    protected int height;

    private int originX;
    private int originY;

    /**
     * Set to this only by the two-argument constructor; the four-argument one leaves it null.
     */
    public ViewNode selfRef = null;

    Component listener2 = null;
    int index = 0;

    private boolean visible = true;
    Cell focusChild;

    public ChildNode(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
        // Width and height must lie in 0 to the screen size, or an IllegalArgumentException is
        // thrown.
        if (bounds.width < 0 || bounds.width > AppBase.instance.getScreenWidth())
            throw new IllegalArgumentException("illegal width = " + bounds.width);
        if (bounds.height < 0 || bounds.height > AppBase.instance.getScreenHeight())
            throw new IllegalArgumentException("illegal height = " + bounds.height);
        // center on the screen
        int x = AppBase.instance.getScreenWidth() - width >> 1;
        // Shift binds looser than subtraction, so this is (screenHeight - height) >> 1; for
        // example a 320 screen and height 100 give y = 110.
        int y = AppBase.instance.getScreenHeight() - height >> 1;
        bounds.setPosition(x, y);
        if (bounds.x < 0 || bounds.x > (AppBase.instance.getScreenWidth() - 1))
            throw new IllegalArgumentException("illegal x = " + bounds.x);
        if (bounds.y < 0 || bounds.y > (AppBase.instance.getScreenHeight() - 1))
            throw new IllegalArgumentException("illegal y = " + bounds.y);
        // The node handles its own records through matches until setHandler replaces it.
        this.handler = this;
        this.selfRef = this;
    }

    public ChildNode(int x, int y, int width, int height) {
        // No range checks and no centring here.
        super(x, y, width, height);
        this.width = width;
        this.height = height;
        this.handler = this;
    }

    public final void setHandler(RecordMatcher matcher) {
        this.handler = matcher;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setOffsetX(int x) {
        this.offsetX = x;
    }

    public final void setOffsetY(int y) {
        this.offsetY = y;
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final int getOriginX() {
        return this.originX;
    }

    public final int getOriginY() {
        return this.originY;
    }

    /**
     * The command layer is created on first use. Any change invalidates bounds only while a
     * container is attached.
     */
    public final void addCommand(Command command) {
        if (this.layer == null)
            this.layer = new RootLayer(AppBase.instance.getContext());
        this.layer.addCommand(command);
        if (this.container != null)
            Bounds.invalidate(this);
    }

    public final void removeCommand(Command command) {
        // Nothing happens before the first addCommand, since the layer does not exist yet.
        if (this.layer != null) {
            this.layer.removeCommand(command);
            if (this.container != null)
                Bounds.invalidate(this);
        }
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
        if (this.container != null)
            Bounds.invalidate(this);
    }

    public final void clearCommands() {
        if (this.layer != null) {
            this.layer.clear();
            if (this.container != null)
                Bounds.invalidate(this);
        }
    }

    public final void setContainer(Bounds container) {
        this.container = container;
        // Setting null detaches without invalidating.
        if (container != null)
            Bounds.invalidate(this);
    }

    public final void setVisible(boolean visible) {
        // Only the flag changes; nothing is invalidated here.
        this.visible = visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Final and empty, so subclasses cannot draw content through this hook.
     */
    protected final void paintContent(Graphics g) {
    }

    public void paintChildren(Graphics g) {
    }

    public boolean matches(Cell cell) {
        // Returning true accepts every cell.
        return true;
    }

    /**
     * Any size set through setWidth or setHeight is discarded here in favour of the bounds size.
     */
    public final void layout() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.width = getBoundsWidth();
        this.height = getBoundsHeight();
        commitBounds();
    }
}
