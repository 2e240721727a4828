package unnamed;

/** Calls a script function, with no arguments, on each action of the component. */
public final class ActionListenerAdapter implements InputFilter {
    private final Arguments args;
    private final ScriptFunction function;

    public ActionListenerAdapter(Arguments args, ScriptFunction function) {
        this.args = args;
        this.function = function;
    }

    public boolean accept(Component2 component, int event) {
        this.args.getRuntime().call(this.function, null);
        return true;
    }
}
