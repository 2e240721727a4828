package unnamed;

/** Tells a component which script object, on which Context, stands for it. */
public final class ScriptEventMessage {
    public final Context context;
    public final ScriptObject target;
    public final ScriptHandler handler;

    public ScriptEventMessage(Context context, ScriptObject target, ScriptHandler handler) {
        this.context = context;
        this.target = target;
        this.handler = handler;
    }
}
