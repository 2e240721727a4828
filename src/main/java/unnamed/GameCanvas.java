/*
 * Full-screen MIDP canvas that forwards painting, key, pointer, visibility and size events to its
 * GameHost. paint draws the host screen first and then, when enabled and present, the overlay on
 * top of it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas {
    private final GameHost owner;

    GameCanvas(GameHost owner) {
        this.owner = owner;
        setFullScreenMode(true);
        repaint();
    }

    protected final void paint(Graphics g) {
        try {
            this.owner.paintScreen(g);
            if (this.owner.overlayEnabled && this.owner.overlay != null)
                this.owner.overlay.paint(g);
        } catch (Exception e) {
        }
    }

    protected final void hideNotify() {
        GameHost.onHide();
    }

    protected final void showNotify() {
        // Full-screen mode is applied again each time the canvas is shown.
        setFullScreenMode(true);
        GameHost.onShow();
    }

    protected final void keyPressed(int code) {
        this.owner.onKeyPressed(code);
    }

    /**
     * Key repeats are ignored; only presses and releases reach the host.
     */
    protected final void keyRepeated(int code) {
    }

    protected final void keyReleased(int code) {
        this.owner.onKeyReleased(code);
    }

    protected final void pointerPressed(int x, int y) {
        this.owner.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        this.owner.onPointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        this.owner.onPointerDragged(x, y);
    }

    protected final void sizeChanged(int w, int h) {
        this.owner.onSizeChanged(w, h);
    }
}
