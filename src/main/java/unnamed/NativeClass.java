/*
 * Serves the shared panel methods for script classes whose native object is a
 * ScrollPanelComponent. Each call finds that component's panel and picks the action by method
 * index. Any index past the shared ones reaches default and returns no results. Getters push one
 * value. Setters and actions push nothing, except the key and pointer methods, which push whether
 * the event was used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of script classes over a native panel: the first METHOD_NAMES.length methods of such a
 * class are these, served here on the object's panel. Key and pointer events are given in
 * screen terms (key code and game action; x, y); an open item takes the keys first.
 */
public class NativeClass extends LibFunction {
    public static final String[] METHOD_NAMES = { "getX", "getY", "getWidth", "getHeight", "setPosition",
            "isVisible", "setVisible", "paint", "keyPressed", "keyReleased", "pointerPressed", "pointerDragged",
            "pointerReleased", "isFocused", "setFocused", "repaint" };

    public int invoke(Arguments args, int count) {
        Object instance = getInstance();
        // Any other native object, including one with nothing stored, fails here before the panel
        // is read.
        check(instance instanceof ScrollPanelComponent, "Not a panel.");
        ScrollPanel panel = ((ScrollPanelComponent) instance).panel;
        switch (getMethodIndex()) {
        case 0:
            return pushInt(args, panel.x);
        case 1:
            return pushInt(args, panel.y);
        case 2:
            return pushInt(args, panel.getWidth());
        case 3:
            return pushInt(args, panel.getHeight());
        case 4:
            // setPosition needs exactly two numbers, x then y.
            check(count == 2, "Number of Arguments Error.");
            panel.setPosition(checkInt(args, 0), checkInt(args, 1));
            return 0;
        case 5:
            return push(args, panel.isVisible());
        case 6:
            panel.setVisible(checkBoolean(args, 0));
            return 0;
        case 7: {
            // The script value is turned back into its native object; a GraphicsHolder is
            // unwrapped to the Graphics it holds.
            Object graphics = args.getRuntime().toNative(getArgument(args, 0));
            if (graphics instanceof GraphicsHolder) {
                graphics = ((GraphicsHolder) graphics).graphics;
            }
            check(graphics instanceof Graphics, "First parameter has to be a Graphic context");
            panel.renderTo((Graphics) graphics);
            return 0;
        }
        case 8:
        case 9: {
            check(count == 2, "Number of Arguments Error.");
            // keyPressed (index 8) gives type 0 and keyReleased (index 9) gives type 1. The two
            // arguments are the key code and the game action.
            Cell cell = new Cell(checkInt(args, 0), checkInt(args, 1), (byte) (getMethodIndex() - 8));
            Component2 open = panel.content.getFocusedItem();
            // Only a focused item that is expanded sees the key first; if it uses the key, the
            // short-circuit keeps the panel from handling it too.
            boolean used = open != null && open.expanded && open.handleKeyEvent(cell);
            return push(args, used || panel.handleKey(cell));
        }
        case 10:
        case 11:
        case 12: {
            check(count == 2, "Number of Arguments Error.");
            // Indexes 10, 11 and 12 map to PRESSED, DRAGGED and RELEASED (0, 1 and 2) in
            // PointerEvent.
            byte type = (byte) (getMethodIndex() - 10);
            return push(args, panel.handlePointer(new PointerEvent(checkInt(args, 0), checkInt(args, 1), type)));
        }
        case 13:
            return push(args, panel.focused);
        case 14:
            panel.focused = checkBoolean(args, 0);
            return 0;
        case 15:
            // Asks for a redraw of only the panel's current rectangle.
            AppBase.instance.updateRegion(panel.x, panel.y, panel.getWidth(), panel.getHeight());
            return 0;
        default:
            return 0;
        }
    }
}
