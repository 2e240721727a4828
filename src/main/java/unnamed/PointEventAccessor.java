/*
 * Exposes a PointerEvent to script code as an object with five methods. create wraps the event
 * under the METHODS names, and each script call reaches invoke, which selects by method index and
 * pushes a boolean or int result.
 */
package unnamed;

public final class PointEventAccessor
        extends LibFunction {

    /**
     * The array order fixes the method indexes. getMethodIndex 0 to 4 picks the matching case in
     * invoke.
     */
    private static final String[] METHODS = {"isDragged", "isPressed", "isReleased", "getX", "getY"};

    public static ScriptObject create(Context context, PointerEvent pointEvent) {

        return createObject(context, pointEvent, METHODS, PointEventAccessor.class);

    }

    public final int invoke(Arguments arguments, int count) {
        PointerEvent pointEvent = (PointerEvent)getInstance();
        // The cast already fails for any other type, so this test is false only for a null
        // instance.
        check(pointEvent instanceof PointerEvent, "class cast error, instance is not a PointEvent");
        switch (getMethodIndex()) {
        case 0:
            return push(arguments, pointEvent.isDragged());
        case 1:
            return push(arguments, pointEvent.isPressed());
        case 2:
            return push(arguments, pointEvent.isReleased());
        case 3:
            return pushInt(arguments, pointEvent.x);
        case 4:
            return pushInt(arguments, pointEvent.y);
        }
        return 0;
    }
}
