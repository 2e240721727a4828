package unnamed;

import java.util.Vector;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * The arguments of a library call and the results it pushes. owner is the library function being
 * called. A Context's own Arguments carries no call and serves to call back into its script.
 */
public final class Arguments {
    public final LibFunction owner;
    private final Context runtime;
    private final Object[] values;
    private final Vector results = new Vector();

    Arguments(Context runtime) {
        this(runtime, null, new Object[0]);
    }

    Arguments(Context runtime, LibFunction owner, Object[] values) {
        this.runtime = runtime;
        this.owner = owner;
        this.values = values;
    }

    public Context getRuntime() {
        return this.runtime;
    }

    public int count() {
        return this.values.length;
    }

    /** The argument at index, or null past the last one. */
    public Object get(int index) {
        return index < this.values.length ? this.values[index] : null;
    }

    public void push(Object value) {
        this.results.addElement(this.runtime.toLua(value));
    }

    Varargs results() {
        LuaValue[] list = new LuaValue[this.results.size()];
        this.results.copyInto(list);
        return LuaValue.varargsOf(list);
    }
}
