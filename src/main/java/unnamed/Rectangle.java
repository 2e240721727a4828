package unnamed;

/**
 * A Rectangle is the most basic component and aids in positioning and placement. To that end, a rectangle also contains
 * utility methods for hit testing against bounds. To change the bounds of an existing component, use
 * {@link #setBounds(int, int, int, int)} for a double set or {@link #setPosition(int, int)} and
 * {@link #setSize(int, int)} for single sets.
 */
public class Rectangle extends Component {
    /**
     * Create a new rectangle.
     *
     */
    public Rectangle() {
        this(0, 0, 0, 0);
    }

    /**
     * Create a new rectangle with its bounds at the initial size.
     *
     * @param x the expected x pos
     * @param y the expected y pos
     * @param width the expected width
     * @param height the expected height
     */
    private Rectangle(int x, int y, int width, int height) {
        super(0, 0);
        setSize(width, height);
    }

    /**
     * These fields are public and can be written directly, without going through setSize.
     */
    public int width, height;

    /**
     * Set the size of the rectangle
     *
     * @param width the new width
     * @param height the new height
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Set the bounds of this rectangle by setting the position and the size separately.
     *
     * @param x the new x
     * @param y the new y
     * @param width the new width
     * @param height the new height
     */
    public final void setBounds(int x, int y, int width, int height) {
        // The position is stored before the size. Neither step reads the other's values.
        setPosition(x, y);
        setSize(width, height);
    }

    /**
     * Get the width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get the height.
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Test to see if the inputted position is inside the given bounds (edges included).
     *
     * @param x the input x
     * @param y the input y
     * @param boundX the x of the bounds
     * @param boundY the y of the bounds
     * @param boundWidth the width of the bounds
     * @param boundHeight the height of the bounds
     * @return if the point is inside
     */
    public static boolean isInsideBounds(int x, int y, int boundX, int boundY, int boundWidth, int boundHeight) {
        // Edges are included, so with x 0 and width 10 every x from 0 to 10 passes, eleven columns
        // in all. A negative width or height lets no point pass.
        return x >= boundX && x <= boundX + boundWidth && y >= boundY && y <= boundY + boundHeight;
    }

    /**
     * Test to see if the inputted position is inside the rectangle's bounds.
     *
     * @param x the input x
     * @param y the input y
     * @return if the point is inside
     */
    public final boolean contains(int x, int y) {
        // The x and y used here are the position fields inherited from Component.
        return isInsideBounds(x, y, this.x, this.y, width, height);
    }

    /**
     * Returns the string representation of this rectangle, with its class name, position and size.
     *
     * @return a string representation of this rectangle.
     */
    public String toString() {
        // getClass() gives the runtime class, so a subclass prints its own fully qualified name.
        return getClass().getName() + " [x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
