package unnamed;

/** Hears which item of a list takes the focus. */
public interface ScrollListener {
    void focusChanged(Component2 item, int index);
}
