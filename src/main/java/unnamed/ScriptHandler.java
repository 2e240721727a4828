/*
 * Connects a script object to a host component: attach gives the host a message wrapping the
 * engine and the object, registers this handler as its input filter, and caches call arguments
 * when the host is listening. Key input reaches the object's onAction function through invoke.
 */
package unnamed;

import java.util.Hashtable;

public final class ScriptHandler
implements InputFilter {
    
    Component2 host;
    
    public Context engine;

    public ScriptObject target;
    
    public Object [] cachedArgs;

    Hashtable fontObjects;
    
    public ScriptHandler (Component2 host, Context engine) {
        this.host = host;
        this.engine = engine;
    }
    
    public final void attach (ScriptObject target) {
        this.target = target;

        host.setMessage(new ScriptEventMessage(engine, this.target, this));
        
        host.addInputFilter(this);

        if (host.isListening()) {
            cachedArgs = new Object[] {this.target, engine.name, null};
        }
    }
    
    public final Object [] invoke (ScriptFunction function, Object [] args) {
        if (function == null) {
            return null;
        }

        // Calls are serialised on the engine, so calls made through any handler sharing this
        // engine do not overlap.
        synchronized (engine) {
            if (args == null) {
                return engine.call(function, null);
            } else {
                return engine.call(function, args);
            }
        }
    }


    /**
     * 按键事件处理
     */
    public final boolean accept(Component2 source, int keyCode) {
        boolean ok = false;
        // The key counts as handled only when onAction exists; whatever the function returns is
        // ignored.
        ScriptFunction function = (ScriptFunction)this.target.get("onAction");
        if (function != null) {
            invoke(function, new Object[] {this.target, Context.of(keyCode)});
            ok = true;
        }

        return ok;
    }
}
