package unnamed;

/** Receives pointer events; true when the event was used. */
public interface Dispatcher {
    boolean handlePointer(PointerEvent event);
}
