package unnamed;

/** Carries a panel's layout through a script. */
public final class LayoutWrapper {
    private final ComponentLayout layout;

    public LayoutWrapper(ComponentLayout layout) {
        this.layout = layout;
    }

    public ComponentLayout getLayout() {
        return this.layout;
    }
}
