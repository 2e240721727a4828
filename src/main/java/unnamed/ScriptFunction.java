package unnamed;

import org.luaj.vm2.LuaValue;

/** A script function seen from Java; call it through its Context. */
public final class ScriptFunction {
    final LuaValue function;

    ScriptFunction(LuaValue function) {
        this.function = function;
    }

    public boolean equals(Object other) {
        return other instanceof ScriptFunction && ((ScriptFunction) other).function == this.function;
    }

    public int hashCode() {
        return this.function.hashCode();
    }
}
