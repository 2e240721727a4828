/*
 * Script calls flow through one Method per name to a fresh instance of the library class, built by
 * reflection for every call. The context, index and self fields are therefore set per call and
 * carry nothing between calls. The static helpers are what subclasses use inside invoke. The check
 * helpers turn bad arguments into script errors, and the push helpers add results to Arguments and
 * count them.
 */
package unnamed;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Base of the script libraries. createObject makes a script table whose functions are the given
 * names; a call builds a fresh instance of the library class, tells it which name was called
 * (getMethodIndex) and on which object (getInstance: the table's "__native_instance"), and runs
 * invoke with the call's arguments. invoke pushes its results and returns how many it pushed.
 * A call written obj:name(...) has obj taken off the arguments.
 */
public abstract class LibFunction {
    /**
     * Key in the object's own table under which createObject stores the native object.
     */
    static final String NATIVE = "__native_instance";

    /**
     * This and the two fields below are set by Method.invoke just before invoke runs.
     */
    protected Context context;
    private int index;
    private ScriptObject self;

    public abstract int invoke(Arguments args, int count);

    protected final int getMethodIndex() {
        return this.index;
    }

    protected final Object getInstance() {
        // Read from the owner table at call time, so whatever is stored under NATIVE at that
        // moment is what invoke sees.
        return this.self.get(NATIVE);
    }

    public static ScriptObject createObject(Context context, Object nativeObject, String[] names, Class type) {
        ScriptObject object = new ScriptObject(context, new LuaTable());
        for (int i = 0; i < names.length; i++) {
            // The index is the name's position in names, and subclasses switch on it, so the array
            // order must match their case numbers.
            object.table.set(names[i], new Method(context, object, i, type));
        }
        object.put(NATIVE, nativeObject);
        return object;
    }

    /** A library: an object set as the global name. */
    public static ScriptObject createLibrary(Context context, String name, String[] names, Class type) {
        // Makes a library with a null native object.
        return createLibrary(context, name, null, names, type);
    }

    public static ScriptObject createLibrary(Context context, String name, Object nativeObject, String[] names, Class type) {
        ScriptObject library = createObject(context, nativeObject, names, type);
        // Makes the library reachable by name from scripts run in this context.
        context.set(name, library);
        return library;
    }

    public static void check(boolean condition) {
        check(condition, "Bad argument.");
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new LuaError(message);
        }
    }

    public static void checkArgCount(int count, int expected, String message) {
        // The count must match exactly; it is not a minimum.
        check(count == expected, message);
    }

    public static Object getArgument(Arguments args, int index) {
        return args.get(index);
    }

    public static int checkInt(Arguments args, int index) {
        Object value = args.get(index);
        // Script numbers arrive as Double, and intValue truncates toward zero: 2.7 gives 2 and
        // -2.7 gives -2. Error messages count arguments from 1.
        check(value instanceof Double, "Number expected at argument " + (index + 1) + ".");
        return ((Double) value).intValue();
    }

    public static boolean checkBoolean(Arguments args, int index) {
        Object value = args.get(index);
        check(value instanceof Boolean, "Boolean expected at argument " + (index + 1) + ".");
        return ((Boolean) value).booleanValue();
    }

    public static String getString(Arguments args, int index) {
        Object value = args.get(index);
        check(value instanceof String, "String expected at argument " + (index + 1) + ".");
        return (String) value;
    }

    /** The string at index, or null when there is none there. */
    public static String optString(Arguments args, int index) {
        Object value = args.get(index);
        // Any value that is not a string, numbers included, gives null rather than an error.
        return value instanceof String ? (String) value : null;
    }

    public static ScriptObject getObjectArg(Arguments args, int index) {
        Object value = args.get(index);
        check(value instanceof ScriptObject, "Table expected at argument " + (index + 1) + ".");
        return (ScriptObject) value;
    }

    /** The first character of a string argument, or the character whose code a number gives. */
    public static char getChar(Arguments args, int index) {
        Object value = args.get(index);
        if (value instanceof Double) {
            // A number is cast to char, which keeps the low 16 bits of its int value.
            return (char) ((Double) value).intValue();
        }
        String text = getString(args, index);
        // An empty string is rejected with a script error before charAt could throw.
        check(text.length() > 0, "Empty string at argument " + (index + 1) + ".");
        return text.charAt(0);
    }

    public static char[] getCharArray(Arguments args, int index) {
        return getString(args, index).toCharArray();
    }

    /** The bytes a table lists from index 1 on. */
    public static byte[] toBytes(ScriptObject list) {
        // Reads keys 1 to size and requires every value to be a number. The byte cast keeps the
        // low 8 bits, so 255 becomes -1 and 256 becomes 0.
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            Object value = list.get(Context.of(i + 1));
            check(value instanceof Double, "Byte list expected.");
            bytes[i] = (byte) ((Double) value).intValue();
        }
        return bytes;
    }

    public static int push(Arguments args, Object value) {
        args.push(value);
        return 1;
    }

    public static int push(Arguments args, boolean value) {
        return push(args, Context.of(value));
    }

    public static int pushInt(Arguments args, int value) {
        return push(args, Context.of(value));
    }

    public static int pushNil(Arguments args) {
        // Pushes null, which still counts as one result.
        return push(args, null);
    }

    /** One name of a script object. */
    private static final class Method extends VarArgFunction {
        private final Context context;
        private final ScriptObject owner;
        private final int index;
        private final Class type;

        Method(Context context, ScriptObject owner, int index, Class type) {
            this.context = context;
            this.owner = owner;
            this.index = index;
            this.type = type;
        }

        public Varargs invoke(Varargs varargs) {
            // A call written obj:name(...) passes the owner's table first, so it is skipped. For
            // example, obj:f(1, 2) has narg 3, first 2 and two values. obj.f(1, 2) keeps both
            // arguments.
            int first = varargs.narg() > 0 && varargs.arg1() == this.owner.table ? 2 : 1;
            // The max with 0 covers a call with no arguments at all.
            Object[] values = new Object[Math.max(0, varargs.narg() - first + 1)];
            for (int i = 0; i < values.length; i++) {
                values[i] = this.context.toJava(varargs.arg(first + i));
            }
            LibFunction function;
            try {
                // The library class needs a public no-argument constructor; if it has none, the
                // call fails as a script error.
                function = (LibFunction) this.type.newInstance();
            } catch (Exception e) {
                throw new LuaError(e.toString());
            }
            function.context = this.context;
            function.index = this.index;
            function.self = this.owner;
            Arguments args = new Arguments(this.context, function, values);
            try {
                // The returned count is not used; the results are whatever invoke pushed,
                // collected by args.results().
                function.invoke(args, values.length);
            } catch (org.luaj.vm2.LuaError e) {
                // Errors already of the luaj type, including this package's LuaError, pass through
                // unchanged.
                throw e;
            } catch (RuntimeException e) {
                // Other runtime exceptions, such as a failed cast, reach the script as an error
                // holding their toString.
                throw new LuaError(e.toString());
            }
            return args.results();
        }
    }
}
