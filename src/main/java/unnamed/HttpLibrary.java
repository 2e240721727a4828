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

    public static ScriptObject register(Context g) {
        // The same name table and class back both this library object and each connection object
        // that open returns.
        return LibFunction.createLibrary(g, "http", functionNames, new HttpLibrary().getClass());
    }

    /**
     * Connection methods take the connection from getInstance(), so they work only on an object
     * returned by open.
     */
    public final int invoke(Arguments $a, int count) {
        try {
            switch (getMethodIndex()) {
            case 0:
                return openConnection($a, count, context);
            case 1:
                return closeConnection($a, toConnection(getInstance()));
            case 2:
                return setMethod($a, count, toConnection(getInstance()));
            case 3:
                return setRequestProperty($a, count, toConnection(getInstance()));
            case 4:
                return getResponseCode($a, toConnection(getInstance()));
            case 5:
                return getResponseMessage($a, toConnection(getInstance()));
            case 6:
                return getHeaderField($a, count, toConnection(getInstance()));
            case 7:
                return getHeaderFieldInt($a, count, toConnection(getInstance()));
            case 8:
                return getHeaderFieldKey($a, count, toConnection(getInstance()));
            case 9:
                return LibFunction.push($a, toConnection(getInstance()).getLength());
            case 10:
                return openDataOutputStream($a, context, toConnection(getInstance()));
            case 11:
                return openDataInputStream($a, context, toConnection(getInstance()));
            case 12:
                return asynPost($a, count);
            case 13:
                return asynGet($a, count);
            default:
                return 0;
            }
        } catch (Exception e) {
            // Any exception, including an argument-check failure, is replaced by this error, so
            // the script sees only the function name.
            throw new LuaError("Error at:" + functionNames[getMethodIndex()]);
        }
    }

    /**
     * 打开HTTP连接.
     */
    private static int openConnection(Arguments $a, int count, Context g) {
        LibFunction.check(count >= 1 && count <= 3, "Incorrect number of parameters.");
        String uri = LibFunction.getString($a, 0);
        int mode = 0;
        HttpConnection conn = null;
        try {
            // One argument opens with default settings, two opens with the given mode and timeouts
            // on, and three sets both explicitly.
            switch (count) {
            case 1:
                conn = (HttpConnection) HttpConnectionFactory.open(uri);
                break;
            case 2:
                mode = LibFunction.checkInt($a, 1);
                conn = (HttpConnection) HttpConnectionFactory.open(uri, mode, true);
                break;
            case 3:
                mode = LibFunction.checkInt($a, 1);
                boolean timeouts = LibFunction.checkBoolean($a, 2);
                conn = (HttpConnection) HttpConnectionFactory.open(uri, mode, timeouts);
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Failures while opening are only printed, so the script gets nil rather than an error.
        if (conn != null) {
            return LibFunction.push($a, createObject(g, conn, functionNames,
                    new HttpLibrary().getClass()));
        } else {
            return LibFunction.pushNil($a);
        }
    }

    /**
     * Fails the argument check when a connection method is called on something that is not a
     * connection, such as the library table itself.
     */
    private static HttpConnection toConnection(Object data) {
        LibFunction.check(data instanceof HttpConnection, "convert to HTTP ERROR");
        return (HttpConnection) data;
    }

    /**
     * 关闭HTTP连接.
     */
    private static int closeConnection(Arguments $a, HttpConnection conn) {
        // Returns true only when close did not throw; the setters below report success the same
        // way.
        boolean b = false;
        try {
            conn.close();
            b = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push($a, b);
    }

    /**
     * 设置请求方法.
     */
    private static int setMethod(Arguments $a, int count, HttpConnection conn) {
        LibFunction.check(count == 1, "setRequestMethod requires 1 parameter.");
        boolean b = false;
        try {
            String method = LibFunction.getString($a, 0);
            conn.setRequestMethod(method);
            b = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push($a, b);
    }

    /**
     * 设置请求属性.
     */
    private static int setRequestProperty(Arguments $a, int count, HttpConnection conn) {
        LibFunction.check(count == 2, "setRequestProperty requires 2 parameter.");
        boolean b = false;
        try {
            String key = LibFunction.getString($a, 0);
            String value = LibFunction.getString($a, 1);
            conn.setRequestProperty(key, value);
            b = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push($a, b);
    }

    /**
     * 获取响应代码.
     */
    private static int getResponseCode(Arguments $a, HttpConnection conn) {
        // A failed call yields 0, which a script can tell apart from any real status code.
        int code = 0;
        try {
            code = conn.getResponseCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.pushInt($a, code);
    }

    /**
     * 获取响应消息.
     */
    private static int getResponseMessage(Arguments $a, HttpConnection conn) {
        String code = null;
        try {
            code = conn.getResponseMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The Object cast sends a null message through as nil.
        return LibFunction.push($a, (Object) code);
    }

    /**
     * 获取响应头字段.
     */
    private static int getHeaderField(Arguments $a, int count, HttpConnection conn) {
        LibFunction.check(count == 1, "setRequestProperty requires 1 parameters.");
        String key = LibFunction.getString($a, 0);
        String text = null;
        try {
            text = conn.getHeaderField(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push($a, (Object) text);
    }

    /**
     * 以整数获取响应头字段.
     */
    private static int getHeaderFieldInt(Arguments $a, int count, HttpConnection conn) {
        LibFunction.check(count == 2, "getHeaderFieldInt requires 2 parameters.");
        String key = LibFunction.getString($a, 0);
        // Read from the script and passed on unchanged as the second argument of
        // getHeaderFieldInt.
        int offset = LibFunction.checkInt($a, 1);
        // The result is 0 whenever the call throws.
        int text = 0;
        try {
            text = conn.getHeaderFieldInt(key, offset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.pushInt($a, text);
    }

    /**
     * 获取响应头字段名.
     */
    private static int getHeaderFieldKey(Arguments $a, int count,
            HttpConnection conn) {
        LibFunction.check(count == 1, "getHeaderFieldInt requires 1 parameter.");
        // Taken from the script and passed unchanged to getHeaderFieldKey; the result is nil if
        // the call throws.
        int offset = LibFunction.checkInt($a, 0);
        String key = null;
        try {
            key = conn.getHeaderFieldKey(offset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.push($a, (Object) key);
    }

    /**
     * 打开输出流.
     */
    private static int openDataOutputStream(Arguments $a, Context g,HttpConnection conn){
        try {
            return LibFunction.push($a,
                    OutputStreamWrapper.create(g,conn.openDataOutputStream()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when opening or wrapping the stream throws.
        return LibFunction.pushNil($a);
    }
    /**
     * 打开输入流.
     */
    private static int openDataInputStream(Arguments $a, Context g,HttpConnection conn){
        try {
            return LibFunction.push($a,
                    InputStreamWrapper.create(g,conn.openDataInputStream()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LibFunction.pushNil($a);
    }
    /**
     * 发送异步请求.(POST)
     */
    private static int asynPost(Arguments $a, int count) {
        // Arguments by position: URL, header table, callback function, then an optional body.
        LibFunction.check(count >= 1, "AsynPost requires: URL, parameterTable, callbackfunction");
        String url = LibFunction.getString($a, 0);
        ScriptFunction closure = null;
        Hashtable headers = new Hashtable();
        byte[] data = null;
        if (count > 1) {
            ScriptObject properties = LibFunction.getObjectArg($a, 1);
            Object k = null;
            do {
                // nextKey(null) gives the first key and null marks the end, so every table entry
                // is copied into headers.
                k = properties.nextKey(k);
                if (k != null) {
                    properties.get(k);
                    headers.put(k, properties.get(k));
                }
            } while (k != null);
        }
        if (count > 2) {
            // If the third argument is not a function, the cast throws and invoke reports it as an
            // error.
            closure = (ScriptFunction) LibFunction.getArgument($a, 2);
        }
        if (count > 3) {
            // This is data
            Object param = LibFunction.getArgument($a, 3);
            if (param instanceof String) {
                // Encoded with the platform default charset.
                data = ((String) param).getBytes();
            } else if (param instanceof ScriptObject){
                ScriptObject object = (ScriptObject)param;
                Object o = object.get("__native_instance");
                // Wrapped data streams are unwrapped so that the bytes already written can be
                // sent.
                if(o instanceof ExposedDataOutputStream){
                    o = ((ExposedDataOutputStream)o).getOutput();
                }
                // Any other body type leaves data null, and the request is sent without a body.
                if (o instanceof ByteArrayOutputStream) {
                    data = ((ByteArrayOutputStream) o).toByteArray();
                }
            }
        }
        // The request is only queued, so this call returns no values to the script.
        sendRequest($a.owner.context, url, closure, headers, false, data);
        return 0;
    }

    /**
     * 发送异步请求.(GET)
     */
    private static int asynGet(Arguments $a, int count) {
        LibFunction.check(count >= 1, "AsynGet requires: URL, parameterTable, callbackfunction");
        String uri = LibFunction.getString($a, 0);
        ScriptFunction closure = null;
        Hashtable headers = new Hashtable();
        if (count > 1) {
            ScriptObject properties = LibFunction.getObjectArg($a, 1);
            Object k = null;
            do {
                k = properties.nextKey(k);
                if (k != null) {
                    properties.get(k);
                    headers.put(k, properties.get(k));
                }
            } while (k != null);
        }
        if (count > 2) {
            closure = (ScriptFunction) LibFunction.getArgument($a, 2);
        }
        // GET requests never carry a body.
        sendRequest($a.owner.context, uri, closure, headers, true, null);
        return 0;
    }

    private static void sendRequest(Context g, String uri, ScriptFunction closure,
            Hashtable headers, boolean get, byte[] data) {
        // The consumer of the request queue reads these key names.
        Hashtable request = new Hashtable();
        request.put("state", g);
        request.put("uri", uri);
        request.put("closure", closure);
        request.put("headers", headers);
        // Wrapped because a Hashtable stores only objects.
        request.put("get", new Boolean(get));
        // The "body" key is present only when there is data to send.
        if (data != null)
            request.put("body", data);
        g.enqueueRequest(request);
    }
}
