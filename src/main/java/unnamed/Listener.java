package unnamed;

/** Receives the command a user chose on a widget. */
public interface Listener {
    void onEvent(Event event);
}
