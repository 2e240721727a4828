/*
 * Wraps an output stream as a script object whose eight functions map by position in NAMES to
 * DataOutputStream writes. invoke checks the stored stream, writes the argument or pushes the
 * size, and reports each IOException as a script error. Index 7 ("close") reaches default.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A data output stream for scripts. Over a byte buffer it is an ExposedDataOutputStream, so the
 * bytes written can be taken back (cache.saveData, http.asynPost).
 */
public final class OutputStreamWrapper extends LibFunction {
    private static final String[] NAMES = { "writeUTF", "writeInt", "writeByte", "writeBoolean", "writeString",
            "size", "flush", "close" };

    public static ScriptObject create(Context context, OutputStream out) {
        // Only a stream that is not already a DataOutputStream gets an ExposedDataOutputStream; a
        // DataOutputStream passed in is used as it is.
        return createObject(context, out instanceof DataOutputStream ? out : new ExposedDataOutputStream(out), NAMES,
                OutputStreamWrapper.class);
    }

    public int invoke(Arguments args, int count) {
        Object instance = getInstance();
        check(instance instanceof DataOutputStream, "Stream is closed.");
        DataOutputStream out = (DataOutputStream) instance;
        try {
            switch (getMethodIndex()) {
            case 0:
                // writeUTF puts a two-byte length before the text, so the matching read is
                // readUTF.
                out.writeUTF(getString(args, 0));
                return 0;
            case 1:
                out.writeInt(checkInt(args, 0));
                return 0;
            case 2:
                // Only the low 8 bits of the number are written.
                out.writeByte(checkInt(args, 0));
                return 0;
            case 3:
                out.writeBoolean(checkBoolean(args, 0));
                return 0;
            case 4:
                // writeString writes raw UTF-8 bytes with no length, so a reader must know the
                // length or read to the end, as readAll does.
                out.write(getString(args, 0).getBytes("UTF-8"));
                return 0;
            case 5:
                // The count of bytes written through this DataOutputStream.
                return pushInt(args, out.size());
            case 6:
                out.flush();
                return 0;
            default:
                out.close();
                return 0;
            }
        } catch (IOException e) {
            // The script sees the exception's toString as the error message.
            throw new LuaError(e.toString());
        }
    }
}
