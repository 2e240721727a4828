package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The screen manager: owns the full-screen canvas and the stack of shown widgets, paints the top
 * one with its children, soft keys and the overlay, and hands it the keys and pointer events. The
 * child shown last on the top widget (a dialog, a page) takes the input while it is there.
 */
public final class GameHost implements Environment, Runnable {
    /** How often the screen is drawn again, so sprites animate and flicks coast. */
    private static final int FRAME_MS = 100;

    final GameCanvas canvas;
    private final Vector screens = new Vector();
    public Widget overlay;
    public boolean overlayEnabled;
    /** Run before every frame while set. */
    Runnable ticker;

    GameHost() {
        this.canvas = new GameCanvas(this);
        Thread frames = new Thread(this);
        frames.setDaemon(true);
        frames.start();
    }

    public void register(Widget screen) {
        synchronized (this.screens) {
            if (!this.screens.contains(screen)) {
                this.screens.addElement(screen);
            }
        }
        AppBase.instance.init();
        this.canvas.repaint();
    }

    public void unregister(Widget screen) {
        this.screens.removeElement(screen);
        this.canvas.repaint();
    }

    public Widget current() {
        synchronized (this.screens) {
            return this.screens.isEmpty() ? null : (Widget) this.screens.lastElement();
        }
    }

    /** The widget that takes input: the last visible child of the top widget, or the widget. */
    Widget target() {
        Widget screen = current();
        if (screen == null) {
            return null;
        }
        Bounds bounds = screen.getContainer();
        synchronized (bounds.children) {
            for (int i = bounds.children.size() - 1; i >= 0; i--) {
                ChildNode child = (ChildNode) bounds.children.elementAt(i);
                if (child.isVisible() && !bounds.pendingRemovals.contains(child)) {
                    return child;
                }
            }
        }
        return screen;
    }

    void paintScreen(Graphics g) {
        int width = this.canvas.getWidth();
        int height = this.canvas.getHeight();
        g.setClip(0, 0, width, height);
        Widget screen = current();
        if (screen == null) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            return;
        }
        g.translate(screen.getX(), screen.getY());
        // Widget.paint leaves the origin at the screen's corner again.
        screen.paint(g);
        g.setClip(0, 0, width, height);
        Widget target = target();
        if (target != null) {
            target.getLayer().paint(g, width, height);
        }
    }

    void onKeyPressed(int code) {
        key(code, (byte) 0);
    }

    void onKeyReleased(int code) {
        key(code, (byte) 1);
    }

    private void key(int code, byte kind) {
        Widget target = target();
        if (target == null) {
            return;
        }
        int action = 0;
        try {
            action = this.canvas.getGameAction(code);
        } catch (IllegalArgumentException e) {
            // not a key with a game action
        }
        RootLayer layer = target.getLayer();
        if (layer.handleKey(code, action, kind == 0)) {
            send(target, layer.takeChosen());
        } else if (target.handler != null) {
            target.handler.matches(new Cell(code, action, kind));
        }
        this.canvas.repaint();
    }

    private void pointer(int x, int y, byte type) {
        Widget target = target();
        if (target == null) {
            return;
        }
        RootLayer layer = target.getLayer();
        if (layer.handlePointer(x, y, type == PointerEvent.PRESSED, this.canvas.getWidth(), this.canvas.getHeight())) {
            send(target, layer.takeChosen());
        } else if (target.dispatcher != null) {
            target.dispatcher.handlePointer(new PointerEvent(x, y, type));
        }
        this.canvas.repaint();
    }

    private static void send(Widget target, Command command) {
        if (command != null && target.listener != null) {
            target.listener.onEvent(new Event(command));
        }
    }

    void onPointerPressed(int x, int y) {
        pointer(x, y, PointerEvent.PRESSED);
    }

    void onPointerDragged(int x, int y) {
        pointer(x, y, PointerEvent.DRAGGED);
    }

    void onPointerReleased(int x, int y) {
        pointer(x, y, PointerEvent.RELEASED);
    }

    void onSizeChanged(int width, int height) {
        this.canvas.repaint();
    }

    static void onHide() {
        TaskManager.getInstance().pause();
    }

    static void onShow() {
        TaskManager.getInstance().resume();
    }

    public void updateRegion(int x, int y, int width, int height) {
        this.canvas.repaint(x, y, width, height);
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(FRAME_MS);
                Runnable tick = this.ticker;
                if (tick != null) {
                    tick.run();
                }
                if (current() != null) {
                    this.canvas.repaint();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
