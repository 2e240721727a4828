/*
 * Abstract base for renderers that keeps enabled and visible flags, both true when built, plus a
 * stored width and height. Subclasses supply painting, the two update entry points and event
 * handling. A static helper turns a script object's numbered entries into an array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class BaseRenderer {
    protected boolean enabled;
    protected boolean visible;
    private int width;
    private int height;

    static {
        // Runs once, when the class is first loaded.
        Logger.log("RenderBase");
    }

    public BaseRenderer() {
        this.enabled = true;
        this.visible = true;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final boolean getVisible() {
        return this.visible;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public abstract void paint(Graphics graphics);

    public abstract void update(Arguments args);

    public abstract void updateWithFlags(Arguments args, int value);

    public abstract void handleEvent(Arguments args);

    protected static ScriptObject[] toChildArray(ScriptObject obj) {
        ScriptObject[] children = new ScriptObject[obj.size()];
        for(int i = 0; i < children.length; i++) {
            // Entries are keyed 1 through size(), so index i reads key i + 1; a size of 3 reads
            // keys 1, 2 and 3. An entry that is not a ScriptObject throws ClassCastException.
            children[i] = (ScriptObject)obj.get(Context.of((long)(i + 1)));
        }

        return children;
    }
}
