package unnamed;

/** Calls a script function with the key code of each key the component gets. */
public final class KeyListenerAdapter implements InputFilter {
    private final Arguments args;
    private final ScriptFunction function;

    public KeyListenerAdapter(Arguments args, ScriptFunction function) {
        this.args = args;
        this.function = function;
    }

    public boolean accept(Component2 component, int keyCode) {
        this.args.getRuntime().call(this.function, new Object[] { Context.of(keyCode) });
        return true;
    }
}
