/*
 * Exposes HTTP connection operations to scripts as a library named "http". register builds the
 * library from functionNames, and invoke dispatches each script call by its method index. Index 0
 * opens a connection and wraps it in a script object that shares the same name table, so later
 * calls on that object reach the connection through getInstance(). Most operations catch
 * connection failures, print the stack trace and push a fallback (false, nil or 0) instead of
 * raising. asynPost and asynGet do no I/O themselves; they build a request Hashtable and pass it
 * to the context's queue.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * HTTP库.
 */
public final class HttpLibrary extends LibFunction {

    /**
     * The position of each name is the index getMethodIndex() returns, so invoke's switch cases must
     * follow this order; reordering or inserting names changes which method a script call reaches.
     */
    private static final String[] functionNames = {
            "open",
            "close",
            "setRequestMethod",
            "setRequestProperty",
            "getResponseCode",
            "getResponseMessage",
            "getHeaderField",
            "getHeaderFieldInt",
            "getHeaderFieldKey",
            "getLength",
            "openDataOutputStream",
            "openDataInputStream",
            "asynPost",
            "asynGet",
    };

    /**
     * Creates the library object under the name "http" with every entry of functionNames callable,
     * so script calls are routed to invoke.
     */
    public static ScriptObject register(Context context) {
        return LibFunction.createLibrary(context, "http", functionNames, HttpLibrary.class);
    }

    /**
     * Dispatches on getMethodIndex(), the position of the called name in functionNames; for
     * example, a script call to getHeaderField has index 6 and reaches case 6. The returned int is
     * whatever the push helper returns, while asynPost, asynGet and unknown indices return 0.
     */
    public final int invoke(Arguments args, int count) {
        try {
            switch (getMethodIndex()) {
            case 0:
                // Only open runs without an instance, since it creates the connection; every other
                // connection case first converts getInstance() through toConnection.
                return openConnection(args, count, context);
            case 1:
                return closeConnection(args, toConnection(getInstance()));
            case 2:
                return setMethod(args, count, toConnection(getInstance()));
            case 3:
                return setRequestProperty(args, count, toConnection(getInstance()));
            case 4:
                return getResponseCode(args, toConnection(getInstance()));
            case 5:
                return getResponseMessage(args, toConnection(getInstance()));
            case 6:
                return getHeaderField(args, count, toConnection(getInstance()));
            case 7:
                return getHeaderFieldInt(args, count, toConnection(getInstance()));
            case 8:
                return getHeaderFieldKey(args, count, toConnection(getInstance()));
            case 9:
                // getLength has no helper method, so its value is pushed directly and any
                // exception it throws falls to the catch below.
                return LibFunction.push(args, toConnection(getInstance()).getLength());
            case 10:
                return openDataOutputStream(args, context, toConnection(getInstance()));
            case 11:
                return openDataInputStream(args, context, toConnection(getInstance()));
            case 12:
                return asynPost(args, count);
            case 13:
                return asynGet(args, count);
            default:
                return 0;
            }
        } catch (Exception e) {
            // The caught exception is dropped, so the message carries only the script-level name,
            // for example "Error at:getResponseCode".
            throw new LuaError("Error at:" + functionNames[getMethodIndex()]);
        }
    }

    /**
     * 打开HTTP连接.
     */
    private static int openConnection(Arguments args, int count, Context context) {
        // Accepts one to three arguments: the URL, an optional mode and an optional timeouts flag.
        LibFunction.check(count >= 1 && count <= 3, "Incorrect number of parameters.");
        String uri = LibFunction.getString(args, 0);
        int mode = 0;
        HttpConnection conn = null;
        try {
            switch (count) {
            case 1:
                conn = HttpConnectionFactory.open(uri);
                break;
            case 2:
                // With two arguments the timeouts flag is passed as true; with three arguments the
                // script supplies it.
                mode = LibFunction.checkInt(args, 1);
                conn = HttpConnectionFactory.open(uri, mode, true);
                break;
            case 3:
                mode = LibFunction.checkInt(args, 1);
                boolean timeouts = LibFunction.checkBoolean(args, 2);
                conn = HttpConnectionFactory.open(uri, mode, timeouts);
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (conn != null) {
            // Wraps the connection in a script object built with the same function names and
            // class, so calls on it dispatch through invoke with the connection as the instance.
            return LibFunction.push(args, createObject(context, conn, functionNames,
                    HttpLibrary.class));
        } else {
            return LibFunction.pushNil(args);
        }
    }

    /**
     * Guards each per-connection call: the instance must be an HttpConnection, otherwise the check
     * fails with "convert to HTTP ERROR".
     */
    private static HttpConnection toConnection(Object data) {
        LibFunction.check(data instanceof HttpConnection, "convert to HTTP ERROR");
        return (HttpConnection) data;
    }

    /**
     * 关闭HTTP连接.
     */
    private static int closeConnection(Arguments args, HttpConnection conn) {
        // ok becomes true only when close returns normally, so the script gets true or false
        // instead of an error from close.
        boolean ok = false;
        try {
            conn.close();
            ok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push(args, ok);
    }

    /**
     * 设置请求方法.
     */
    private static int setMethod(Arguments args, int count, HttpConnection conn) {
        LibFunction.check(count == 1, "setRequestMethod requires 1 parameter.");
        boolean ok = false;
        try {
            // The method string is read inside the try, so a bad argument also yields false rather
            // than reaching invoke's handler.
            String method = LibFunction.getString(args, 0);
            conn.setRequestMethod(method);
            ok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push(args, ok);
    }

    /**
     * 设置请求属性.
     */
    private static int setRequestProperty(Arguments args, int count, HttpConnection conn) {
        LibFunction.check(count == 2, "setRequestProperty requires 2 parameter.");
        boolean ok = false;
        try {
            // Both key and value are read inside the try, so a failure in either one, or in the
            // connection call, pushes false.
            String key = LibFunction.getString(args, 0);
            String value = LibFunction.getString(args, 1);
            conn.setRequestProperty(key, value);
            ok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push(args, ok);
    }

    /**
     * 获取响应代码.
     */
    private static int getResponseCode(Arguments args, HttpConnection conn) {
        // If reading the code throws, the script receives 0.
        int code = 0;
        try {
            code = conn.getResponseCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.pushInt(args, code);
    }

    /**
     * 获取响应消息.
     */
    private static int getResponseMessage(Arguments args, HttpConnection conn) {
        String message = null;
        try {
            message = conn.getResponseMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null message goes through as nil.
        return LibFunction.push(args, message);
    }

    /**
     * 获取响应头字段.
     */
    private static int getHeaderField(Arguments args, int count, HttpConnection conn) {
        LibFunction.check(count == 1, "setRequestProperty requires 1 parameters.");
        // The key is read outside the try, so a bad argument is not caught here and reaches
        // invoke's handler instead.
        String key = LibFunction.getString(args, 0);
        String text = null;
        try {
            text = conn.getHeaderField(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push(args, text);
    }

    /**
     * 以整数获取响应头字段.
     */
    private static int getHeaderFieldInt(Arguments args, int count, HttpConnection conn) {
        LibFunction.check(count == 2, "getHeaderFieldInt requires 2 parameters.");
        String key = LibFunction.getString(args, 0);
        int defaultValue = LibFunction.checkInt(args, 1);
        // If the connection call throws, 0 is pushed rather than defaultValue.
        int value = 0;
        try {
            value = conn.getHeaderFieldInt(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.pushInt(args, value);
    }

    /**
     * 获取响应头字段名.
     */
    private static int getHeaderFieldKey(Arguments args, int count,
            HttpConnection conn) {
        LibFunction.check(count == 1, "getHeaderFieldInt requires 1 parameter.");
        int index = LibFunction.checkInt(args, 0);
        String key = null;
        try {
            // The index is forwarded unchanged; if the call throws, key stays null and is pushed
            // as nil.
            key = conn.getHeaderFieldKey(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push(args, key);
    }

    /**
     * 打开输出流.
     */
    private static int openDataOutputStream(Arguments args, Context context,HttpConnection conn){
        try {
            // Wraps the connection's output stream as a script object; on any failure nil is
            // pushed instead.
            return LibFunction.push(args,
                    OutputStreamWrapper.create(context,conn.openDataOutputStream()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.pushNil(args);
    }
    /**
     * 打开输入流.
     */
    private static int openDataInputStream(Arguments args, Context context,HttpConnection conn){
        try {
            // Wraps the connection's input stream the same way; on failure nil is pushed.
            return LibFunction.push(args,
                    InputStreamWrapper.create(context,conn.openDataInputStream()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.pushNil(args);
    }
    /**
     * 发送异步请求.(POST)
     */
    private static int asynPost(Arguments args, int count) {
        // Arguments are positional: URL, header table, callback and body, and each later argument
        // is read only when count reaches its position.
        LibFunction.check(count >= 1, "AsynPost requires: URL, parameterTable, callbackfunction");
        String url = LibFunction.getString(args, 0);
        ScriptFunction closure = null;
        Hashtable headers = new Hashtable();
        byte[] data = null;
        if (count > 1) {
            ScriptObject properties = LibFunction.getObjectArg(args, 1);
            Object key = null;
            // Walks the table with nextKey, starting from null and stopping when it returns null,
            // and copies each key and its value into headers.
            do {
                key = properties.nextKey(key);
                if (key != null) {
                    properties.get(key);
                    headers.put(key, properties.get(key));
                }
            } while (key != null);
        }
        if (count > 2) {
            // The cast throws ClassCastException when the third argument is not a ScriptFunction,
            // and invoke turns that into a LuaError.
            closure = (ScriptFunction) LibFunction.getArgument(args, 2);
        }
        if (count > 3) {
            // This is data
            Object body = LibFunction.getArgument(args, 3);
            if (body instanceof String) {
                // A String body is encoded with the platform default charset by getBytes().
                data = ((String) body).getBytes();
            } else if (body instanceof ScriptObject){
                ScriptObject object = (ScriptObject)body;
                // A script object body gives bytes only when its "__native_instance" is a
                // ByteArrayOutputStream, either directly or as the output of an
                // ExposedDataOutputStream; any other body leaves data null, so no "body" entry is
                // sent.
                Object nativeObject = object.get("__native_instance");
                if(nativeObject instanceof ExposedDataOutputStream){
                    nativeObject = ((ExposedDataOutputStream)nativeObject).getOutput();
                }
                if (nativeObject instanceof ByteArrayOutputStream) {
                    data = ((ByteArrayOutputStream) nativeObject).toByteArray();
                }
            }
        }
        // Only queues the request and pushes nothing, so the script call returns no values before
        // any network work happens.
        sendRequest(args.owner.context, url, closure, headers, false, data);
        return 0;
    }

    /**
     * 发送异步请求.(GET)
     */
    private static int asynGet(Arguments args, int count) {
        LibFunction.check(count >= 1, "AsynGet requires: URL, parameterTable, callbackfunction");
        String uri = LibFunction.getString(args, 0);
        ScriptFunction closure = null;
        Hashtable headers = new Hashtable();
        if (count > 1) {
            ScriptObject properties = LibFunction.getObjectArg(args, 1);
            Object key = null;
            do {
                key = properties.nextKey(key);
                if (key != null) {
                    properties.get(key);
                    headers.put(key, properties.get(key));
                }
            } while (key != null);
        }
        if (count > 2) {
            closure = (ScriptFunction) LibFunction.getArgument(args, 2);
        }
        // GET requests are queued with a null body, so they never carry a "body" entry.
        sendRequest(args.owner.context, uri, closure, headers, true, null);
        return 0;
    }

    private static void sendRequest(Context context, String uri, ScriptFunction closure,
            Hashtable headers, boolean get, byte[] data) {
        // Packs the request into a Hashtable under the keys "state", "uri", "closure", "headers"
        // and "get", plus "body" when data is non-null; whatever drains the context's queue reads
        // these keys.
        Hashtable request = new Hashtable();
        request.put("state", context);
        request.put("uri", uri);
        request.put("closure", closure);
        request.put("headers", headers);
        request.put("get", new Boolean(get));
        if (data != null)
            request.put("body", data);
        context.enqueueRequest(request);
    }
}
