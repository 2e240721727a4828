/*
 * Wraps any input stream as a script object with seven functions, each mapped by its position in
 * NAMES to one DataInputStream operation. create stores the stream in the object's table, and each
 * later call reaches invoke. invoke checks that stream, runs the chosen read, and pushes one
 * result, or none for close. Every IOException becomes a script error.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A data input stream for scripts. */
public final class InputStreamWrapper extends LibFunction {
    private static final String[] NAMES = { "readUTF", "readInt", "readByte", "readBoolean", "readAll", "available",
            "close" };

    public static ScriptObject create(Context context, InputStream in) {
        // A stream that is already a DataInputStream is stored as it is; any other stream is
        // wrapped, so invoke's type check passes for every object made here.
        return createObject(context, in instanceof DataInputStream ? in : new DataInputStream(in), NAMES,
                InputStreamWrapper.class);
    }

    public int invoke(Arguments args, int count) {
        Object instance = getInstance();
        check(instance instanceof DataInputStream, "Stream is closed.");
        DataInputStream in = (DataInputStream) instance;
        try {
            // The case numbers follow the order of NAMES, so index 6 ("close") reaches default.
            switch (getMethodIndex()) {
            case 0:
                return push(args, in.readUTF());
            case 1:
                return pushInt(args, in.readInt());
            case 2:
                return pushInt(args, in.readByte());
            case 3:
                return push(args, in.readBoolean());
            case 4: {
                ByteArrayOutputStream rest = new ByteArrayOutputStream();
                // Bytes are gathered until read returns -1 and decoded as UTF-8 only at the end,
                // so a multi-byte character is never split.
                for (int b = in.read(); b != -1; b = in.read()) {
                    rest.write(b);
                }
                return push(args, new String(rest.toByteArray(), "UTF-8"));
            }
            case 5:
                return pushInt(args, in.available());
            default:
                // close pushes nothing, so the script gets no results.
                in.close();
                return 0;
            }
        } catch (IOException e) {
            // The script sees the exception's toString, which holds its class name and its
            // message.
            throw new LuaError(e.toString());
        }
    }
}
