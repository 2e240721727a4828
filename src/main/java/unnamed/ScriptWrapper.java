package unnamed;

/** Gives a native object to a script as a plain object, the same one each time. */
public final class ScriptWrapper {
    private ScriptWrapper() {
    }

    public static ScriptObject wrap(Context context, Object nativeObject) {
        ScriptObject table = context.getObjectTable();
        ScriptObject object = (ScriptObject) table.get(nativeObject);
        if (object == null) {
            object = LibFunction.createObject(context, nativeObject, new String[0], NativeClass.class);
            table.put(nativeObject, object);
        }
        return object;
    }
}
