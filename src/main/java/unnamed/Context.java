/*
 * Holds one page's LuaJ globals and converts values both ways between Java and Lua, so natives and
 * scripts can call each other through get, set, run and call. enqueueRequest queues asynchronous
 * HTTP requests, and a single worker thread, started on the first request, handles them one at a
 * time in order. Each answer goes to the request's closure through call. run(String) and call
 * synchronize on the Context, so a callback from the worker and any other synchronized script call
 * never overlap.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaUserdata;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jme.JmePlatform;

/**
 * One page's script state over LuaJ, with the libraries it was given, and a worker that runs the
 * page's queued asynchronous HTTP requests and calls their callbacks. Script code runs under the
 * Context's lock, so callbacks, painting and events never run together.
 */
public final class Context implements Runnable {
    public final String name;
    public final Hashtable objectCache = new Hashtable();
    public final Arguments arguments = new Arguments(this);
    /**
     * Standard LuaJ globals for the ME platform, with the base libraries loaded before any page
     * library is added.
     */
    final Globals globals = JmePlatform.standardGlobals();
    private final ScriptObject objectTable = new ScriptObject(this, new LuaTable());
    /**
     * FIFO of pending request tables, guarded by its own monitor so queuing never waits for the
     * Context lock held during script calls.
     */
    private final Vector requests = new Vector();
    /**
     * Created on the first queued request and then kept, so only this one thread consumes the
     * queue.
     */
    private Thread worker;

    public Context(String name) {
        this.name = name;
    }

    public static Object of(long value) {
        // Numbers always cross to scripts as Double, which matches what toJava returns for any Lua
        // number.
        return new Double(value);
    }

    public static Object of(boolean value) {
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Native objects given to the script, for it to find their script objects again. */
    public ScriptObject getObjectTable() {
        return this.objectTable;
    }

    public Object get(String name) {
        return toJava(this.globals.get(name));
    }

    public void set(String name, Object value) {
        this.globals.set(name, toLua(value));
    }

    public synchronized void run(String source) {
        // Compiles the source as a chunk named after the page, so error messages carry that name,
        // and runs it at once under the lock.
        this.globals.load(source, this.name).call();
    }

    /** The native object behind a script value, or the value itself. */
    public Object toNative(Object value) {
        return value instanceof ScriptObject ? ((ScriptObject) value).get("__native_instance") : value;
    }

    /** Calls a script function with plain Java arguments and returns its results. */
    public synchronized Object[] call(Object function, Object[] args) {
        // A null argument array means a call with no arguments.
        LuaValue[] values = new LuaValue[args == null ? 0 : args.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = toLua(args[i]);
        }
        // Varargs is 1-based, so result i comes from arg(i + 1); a function that returns nothing
        // gives an empty array.
        Varargs results = toLua(function).invoke(LuaValue.varargsOf(values));
        Object[] out = new Object[results.narg()];
        for (int i = 0; i < out.length; i++) {
            out[i] = toJava(results.arg(i + 1));
        }
        return out;
    }

    /**
     * LuaValue is tested first so already-wrapped values pass unchanged. byte[] becomes a Lua
     * string of those raw bytes, and ScriptObject and ScriptFunction unwrap to their Lua values.
     * Anything else is boxed as userdata, which toJava turns back into the same object.
     */
    LuaValue toLua(Object value) {
        if (value == null) {
            return LuaValue.NIL;
        } else if (value instanceof LuaValue) {
            return (LuaValue) value;
        } else if (value instanceof String) {
            return LuaValue.valueOf((String) value);
        } else if (value instanceof Boolean) {
            return LuaValue.valueOf(((Boolean) value).booleanValue());
        } else if (value instanceof Number) {
            return LuaValue.valueOf(((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            return LuaString.valueOf((byte[]) value);
        } else if (value instanceof ScriptObject) {
            return ((ScriptObject) value).table;
        } else if (value instanceof ScriptFunction) {
            return ((ScriptFunction) value).function;
        }
        return new LuaUserdata(value);
    }

    Object toJava(LuaValue value) {
        switch (value.type()) {
        case LuaValue.TNIL:
            return null;
        case LuaValue.TBOOLEAN:
            return of(value.toboolean());
        case LuaValue.TNUMBER:
            return new Double(value.todouble());
        case LuaValue.TSTRING:
            return value.tojstring();
        case LuaValue.TTABLE:
            // Each read wraps the table in a new ScriptObject, so two reads of one table give
            // different wrappers.
            return new ScriptObject(this, (LuaTable) value);
        case LuaValue.TFUNCTION:
            return new ScriptFunction(value);
        case LuaValue.TUSERDATA:
            return value.touserdata();
        default:
            // Other types, such as coroutines, stay as LuaValue.
            return value;
        }
    }

    /**
     * Queues an HTTP request built by the http library: "uri", "headers", "get", an optional
     * "body" and "closure", which is called with the response code and body text.
     */
    public void enqueueRequest(Hashtable request) {
        synchronized (this.requests) {
            this.requests.addElement(request);
            this.requests.notify();
            if (this.worker == null) {
                this.worker = new Thread(this);
                this.worker.start();
            }
        }
    }

    public void run() {
        while (true) {
            Hashtable request;
            synchronized (this.requests) {
                // The loop guards against waking while the queue is still empty; an interrupt ends
                // the worker.
                while (this.requests.isEmpty()) {
                    try {
                        this.requests.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = (Hashtable) this.requests.elementAt(0);
                this.requests.removeElementAt(0);
            }
            // The request is sent outside the queue lock, so new requests can be queued during
            // network waits.
            Object[] answer = send(request);
            ScriptFunction closure = (ScriptFunction) request.get("closure");
            if (closure != null) {
                try {
                    // call takes the Context lock, so the callback waits for any script running on
                    // another thread. A script error is printed and the worker goes on with the
                    // next request.
                    call(closure, answer);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The response code and body, or 0 and the error's text. */
    private Object[] send(Hashtable request) {
        HttpConnection connection = null;
        try {
            // A missing "get" or a null "headers" throws here, and like a network error it ends in
            // the {0, text} answer.
            boolean get = ((Boolean) request.get("get")).booleanValue();
            connection = HttpConnectionFactory.open((String) request.get("uri"), Connector.READ_WRITE, true);
            connection.setRequestMethod(get ? "GET" : "POST");
            Hashtable headers = (Hashtable) request.get("headers");
            for (Enumeration keys = headers.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                connection.setRequestProperty(key.toString(), String.valueOf(headers.get(key)));
            }
            byte[] body = (byte[]) request.get("body");
            if (body != null) {
                // The body is written before getResponseCode, which sends the request.
                OutputStream out = connection.openDataOutputStream();
                out.write(body);
                out.close();
            }
            // Through HttpConnection, this also reports success or failure to the factory.
            int code = connection.getResponseCode();
            DataInputStream in = connection.openDataInputStream();
            byte[] data = NetworkNotifier.readBytes(in, (int) connection.getLength(), null);
            in.close();
            // For example, a 200 reply with body "ok" gives {200.0, "ok"}, with the code as a
            // Double through of.
            return new Object[] { of(code), new String(data, "UTF-8") };
        } catch (Exception e) {
            return new Object[] { of(0), e.toString() };
        } finally {
            if (connection != null) {
                try {
                    // HttpConnection.close returns at once if already closed, and otherwise
                    // releases the connection at HttpConnectionFactory.
                    connection.close();
                } catch (Exception e) {
                    // closed already
                }
            }
        }
    }
}
