package unnamed;

import org.luaj.vm2.LuaTable;

/**
 * A script table seen from Java. Keys and values are plain Java values (Double, Boolean, String,
 * ScriptObject, ScriptFunction, or the native object a table carries); a null value removes the
 * key.
 */
public final class ScriptObject {
    final Context context;
    final LuaTable table;

    ScriptObject(Context context, LuaTable table) {
        this.context = context;
        this.table = table;
    }

    public Object get(Object key) {
        return this.context.toJava(this.table.get(this.context.toLua(key)));
    }

    public void put(Object key, Object value) {
        this.table.set(this.context.toLua(key), this.context.toLua(value));
    }

    /** The key after this one; null gives the first, and null comes after the last. */
    public Object nextKey(Object key) {
        return this.context.toJava(this.table.next(this.context.toLua(key)).arg1());
    }

    /** The length of the table's list part. */
    public int size() {
        return this.table.length();
    }

    public boolean equals(Object other) {
        return other instanceof ScriptObject && ((ScriptObject) other).table == this.table;
    }

    public int hashCode() {
        return System.identityHashCode(this.table);
    }
}
