package unnamed;

/** A pointer press, drag or release at a screen position. */
public final class PointerEvent {
    public static final byte PRESSED = 0;
    public static final byte DRAGGED = 1;
    public static final byte RELEASED = 2;

    public final int x;
    public final int y;
    private final byte type;

    public PointerEvent(int x, int y, byte type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    public boolean isPressed() {
        return this.type == PRESSED;
    }

    public boolean isDragged() {
        return this.type == DRAGGED;
    }

    public boolean isReleased() {
        return this.type == RELEASED;
    }

    /** The position as a point. */
    public Component getComponent() {
        return new Component(this.x, this.y);
    }
}
