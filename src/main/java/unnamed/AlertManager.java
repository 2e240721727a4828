/*
 * Keeps at most one Box in the widget's Bounds at a time. show first dismisses any box already
 * there, then builds a new one, makes the manager its listener, and stores the caller's listener
 * as the target. When one of the box's commands fires, onEvent takes and clears the target under
 * the lock and removes the box, then calls the caller's listener. A loading box with no command is
 * closed by a short-lived thread, which removes it only if it is still the box shown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one dialog box at a time over a widget: a loading box, a message or a question. Choosing
 * one of its commands closes the box and hands the command to the listener given with it.
 */
public final class AlertManager implements Listener {
    private final Bounds bounds;
    private Box box;
    private Listener target;

    public AlertManager(Bounds bounds) {
        this.bounds = bounds;
    }

    /**
     * "请稍候" (please wait) with its dots moving. With no command the user cannot close it, so it
     * closes itself after time milliseconds.
     */
    public void showLoading(int time, Command command, Listener listener) {
        // An empty command array gives a box with no commands, so only the timer thread below can
        // close it.
        final Box loading = show("\u8bf7\u7a0d\u5019", command == null ? new Command[0] : new Command[] { command }, listener);
        loading.loading = true;
        // With a command, the box stays until the user picks it or a later show replaces it.
        if (command == null) {
            final long wait = time;
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        // close it now
                    }
                    // Dismissing by Box reference leaves alone any box shown during the wait; a
                    // box shown during the sleep is not closed by this thread.
                    dismiss(loading);
                }
            }.start();
        }
    }

    public void showMessage(String text, Command command, Listener listener) {
        show(text, new Command[] { command }, listener);
    }

    public void showOptions(String text, Command[] commands, Listener listener) {
        show(text, commands, listener);
    }

    private synchronized Box show(String text, Command[] commands, Listener listener) {
        // The box already shown is removed along with its target, and that listener is not called.
        dismiss();
        Box shown = new Box(text);
        shown.setContainer(this.bounds);
        for (int i = 0; i < commands.length; i++) {
            shown.addCommand(commands[i]);
        }
        shown.setListener(this);
        this.box = shown;
        this.target = listener;
        return shown;
    }

    public synchronized void dismiss() {
        if (this.box != null) {
            this.bounds.remove(this.box);
            this.box = null;
            this.target = null;
        }
    }

    private synchronized void dismiss(Box shown) {
        // Only the box shown now is removed; a stale reference does nothing.
        if (this.box == shown) {
            dismiss();
        }
    }

    public void release() {
        dismiss();
    }

    public void onEvent(Event event) {
        Listener listener;
        synchronized (this) {
            // Taking and clearing the target under the lock means one box's listener is called at
            // most once; the call itself runs after the lock is released.
            listener = this.target;
            dismiss();
        }
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    /** A framed box in the middle of the screen with the text wrapped to its width. */
    private static final class Box extends ChildNode {
        private static final int PADDING = 10;
        private final Vector lines;
        boolean loading;

        Box(String text) {
            // The box is the screen width less 20 pixels wide, with its height from the wrapped
            // text.
            super(AppBase.instance.getScreenWidth() - 20, height(text));
            this.lines = wrap(text);
        }

        private static Vector wrap(String text) {
            return TextWrapper2.wrap(text, FontHolder.font, AppBase.instance.getScreenWidth() - 20 - 2 * PADDING, 0);
        }

        private static int height(String text) {
            int lineHeight = FontHolder.font.getHeight() + 2;
            int max = AppBase.instance.getScreenHeight() - 2 * lineHeight;
            // With font height 14, lineHeight is 16; on a 320-pixel screen max is 288, and three
            // lines give 3*16 + 20 + 8 = 76.
            return Math.min(max, wrap(text).size() * lineHeight + 2 * PADDING + (lineHeight >> 1));
        }

        protected void initContent() {
        }

        public void paintChildren(Graphics g) {
            UIUtil.drawFrame(g, getBoundsWidth(), getBoundsHeight());
            Font font = FontHolder.font;
            g.setFont(font);
            g.setColor(0xFFFFFF);
            int y = PADDING;
            for (int i = 0; i < this.lines.size(); i++) {
                String line = (String) this.lines.elementAt(i);
                // Only the last line of a loading box gets the dots.
                if (this.loading && i == this.lines.size() - 1) {
                    // The count of dots, 0 to 3, changes every 300 ms; at 1,000,650 ms, 1000650 /
                    // 300 = 3335 and 3335 % 4 = 3, giving "...".
                    line += "....".substring(0, (int) (System.currentTimeMillis() / 300 % 4));
                }
                g.drawString(line, PADDING, y, Graphics.TOP | Graphics.LEFT);
                // This step matches lineHeight in height(), so the lines fill the box as sized.
                y += font.getHeight() + 2;
            }
        }
    }
}
