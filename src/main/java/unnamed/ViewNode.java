package unnamed;

/** A node of the view tree that can be shown or hidden. */
public interface ViewNode {
    boolean isVisible();
}
