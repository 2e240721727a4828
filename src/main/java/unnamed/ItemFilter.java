package unnamed;

/** The items focus may move to: shown, enabled and focusable. */
public final class ItemFilter {
    public boolean accept(Component2 item) {
        return item != null && item.isVisible() && item.isEnabled() && item.isFocusable();
    }
}
