package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A widget's soft-key bar. Primary commands go on the left soft key and secondary ones on the
 * right (Command swaps them under qk-reverseCmd). A key with one command chooses it; a key with
 * several opens a menu of them, moved through with up/down and chosen with fire or the same key.
 */
public final class RootLayer {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private final Environment environment;
    private final Vector commands = new Vector();
    private Vector menu;
    private boolean menuLeft;
    private int selected;
    private Command chosen;

    public RootLayer(Environment environment) {
        this.environment = environment;
    }

    public void addCommand(Command command) {
        if (!this.commands.contains(command)) {
            this.commands.addElement(command);
        }
        invalidate();
    }

    public void removeCommand(Command command) {
        this.commands.removeElement(command);
        invalidate();
    }

    /** Drops every command and any open menu. */
    public void clear() {
        this.commands.removeAllElements();
        this.menu = null;
        invalidate();
    }

    public boolean isActive() {
        return !this.commands.isEmpty();
    }

    private static int barHeight() {
        return FontHolder.font.getHeight() + 4;
    }

    private static int screenHeight() {
        return AppBase.instance.getScreenHeight();
    }

    /** Whether the region reaches the bar, so the bar must be drawn again. */
    public boolean canUpdate(int x, int y, int width, int height) {
        return isActive() && y + height > screenHeight() - barHeight();
    }

    public void invalidate() {
        this.environment.updateRegion(0, 0, AppBase.instance.getScreenWidth(), screenHeight());
    }

    public void updateRegion(int x, int y, int width, int height) {
        this.environment.updateRegion(x, y, width, height);
    }

    Vector side(boolean left) {
        Vector result = new Vector();
        for (int i = 0; i < this.commands.size(); i++) {
            Command command = (Command) this.commands.elementAt(i);
            if (left ? command.isPrimary() : command.isSecondary()) {
                result.addElement(command);
            }
        }
        return result;
    }

    /** The command the last handled key or tap chose, once. */
    Command takeChosen() {
        Command command = this.chosen;
        this.chosen = null;
        return command;
    }

    /** True when the soft keys used the key; the chosen command, if any, waits in takeChosen. */
    boolean handleKey(int code, int action, boolean pressed) {
        if (this.menu != null) {
            if (pressed) {
                if (action == Canvas.UP || action == Canvas.DOWN) {
                    int count = this.menu.size();
                    this.selected = (this.selected + (action == Canvas.UP ? count - 1 : 1)) % count;
                } else if (action == Canvas.FIRE || code == (this.menuLeft ? LEFT_SOFT : RIGHT_SOFT)) {
                    this.chosen = (Command) this.menu.elementAt(this.selected);
                    this.menu = null;
                } else {
                    this.menu = null;
                }
            }
            return true;
        }
        if (code != LEFT_SOFT && code != RIGHT_SOFT) {
            return false;
        }
        if (pressed) {
            softKey(code == LEFT_SOFT);
        }
        return true;
    }

    private void softKey(boolean left) {
        Vector side = side(left);
        if (side.size() == 1) {
            this.chosen = (Command) side.elementAt(0);
        } else if (side.size() > 1) {
            this.menu = side;
            this.menuLeft = left;
            this.selected = 0;
        }
    }

    /** Taps on the bar work as the soft keys, and taps on an open menu choose its line. */
    boolean handlePointer(int x, int y, boolean pressed, int width, int height) {
        int bar = barHeight();
        if (this.menu != null) {
            if (pressed) {
                int index = (y - (height - bar - this.menu.size() * bar)) / bar;
                this.chosen = index >= 0 && index < this.menu.size() ? (Command) this.menu.elementAt(index) : null;
                this.menu = null;
            }
            return true;
        }
        if (!isActive() || y < height - bar || (x > width / 3 && x < width * 2 / 3)) {
            return false;
        }
        if (pressed) {
            softKey(x <= width / 3);
        }
        return true;
    }

    void paint(Graphics g, int width, int height) {
        if (!isActive()) {
            return;
        }
        Font font = FontHolder.font;
        int bar = barHeight();
        g.setFont(font);
        g.setColor(0x003A80);
        g.fillRect(0, height - bar, width, bar);
        g.setColor(0xFFFFFF);
        g.drawString(label(side(true)), 2, height - bar + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(label(side(false)), width - 2, height - bar + 2, Graphics.TOP | Graphics.RIGHT);
        Vector open = this.menu;
        if (open != null) {
            int menuWidth = width / 2;
            int x = this.menuLeft ? 0 : width - menuWidth;
            int top = height - bar - open.size() * bar;
            for (int i = 0; i < open.size(); i++) {
                g.setColor(i == this.selected ? 0xFF9900 : 0x0E53A0);
                g.fillRect(x, top + i * bar, menuWidth, bar);
                g.setColor(0xFFFFFF);
                g.drawString((String) ((Command) open.elementAt(i)).getShortLabel(), x + 4, top + i * bar + 2,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** "选项" (options) stands for a key with several commands. */
    private static String label(Vector side) {
        if (side.isEmpty()) {
            return "";
        }
        return side.size() == 1 ? (String) ((Command) side.elementAt(0)).getShortLabel() : "\u9009\u9879";
    }
}
