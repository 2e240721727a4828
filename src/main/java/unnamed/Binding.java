package unnamed;

/**
 * Ties a Bindable target and one of its indexes to custom data.
 */
public final class Binding {

    // Target object to bind with
    public Bindable target;
    // The binding index of the target
    public int index;
    // Custom data
    public Object data;
}
