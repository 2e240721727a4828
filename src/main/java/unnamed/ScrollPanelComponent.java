package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A scroll panel made by a page script, with the script objects of the components added to it.
 * When the focus moves, the panel's script object hears of it through its "onFocus" function, if
 * it has one, with the component's object.
 */
final class ScrollPanelComponent implements ScrollListener {
    final ScrollPanel panel;
    final Context owner;
    Hashtable componentMap = new Hashtable();
    Hashtable handlerMap;
    private final Arguments args;
    private ScriptObject object;

    /** Reaches down to the bottom of the screen. */
    ScrollPanelComponent(Context owner, Arguments args, int x, int y, int width) {
        this(owner, args, x, y, width, AppBase.instance.getScreenHeight() - y, 1);
    }

    /** A bar width of 0 or less leaves the panel without a scroll bar. */
    ScrollPanelComponent(Context owner, Arguments args, int x, int y, int width, int height, int barWidth) {
        this.owner = owner;
        this.args = args;
        this.panel = new ScrollPanel(x, y, width, height, 1);
        this.panel.scrollbarEnabled = barWidth > 0;
        this.panel.addListener(this);
    }

    void setScriptObject(ScriptObject object) {
        this.object = object;
    }

    /** 0 takes the bar away; 1 puts it on the right and 2 below, while the content overflows. */
    void setScrollBarMode(int mode) {
        this.panel.scrollbarEnabled = mode != 0;
        if (mode == 0) {
            this.panel.detachScrollbar();
        } else if (this.panel.getScrollRange() > 0) {
            this.panel.attachScrollbar(mode);
        }
    }

    void removeAllItems() {
        for (Enumeration items = this.componentMap.keys(); items.hasMoreElements();) {
            this.panel.content.removeItem((Component2) items.nextElement());
        }
        this.componentMap.clear();
        if (this.handlerMap != null) {
            this.handlerMap.clear();
        }
    }

    public void focusChanged(Component2 item, int index) {
        Object onFocus = this.object == null ? null : this.object.get("onFocus");
        if (onFocus instanceof ScriptFunction) {
            this.args.getRuntime().call(onFocus, new Object[] { this.object, this.componentMap.get(item) });
        }
    }
}
