package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;

/**
 * One HTTP request through HttpConnectionFactory, over the phone's own HttpConnection. Request
 * properties set before the connection opens are applied when it does; the first answer or
 * failure is reported to the factory, which switches the network mode. State: 0 not answered,
 * 1 answered, 2 failed.
 */
public class HttpConnection {
    public javax.microedition.io.HttpConnection connection;
    Hashtable headers = new Hashtable();
    String requestMethod = javax.microedition.io.HttpConnection.GET;
    protected String url;
    private final int accessMode;
    private final boolean timeouts;
    private HttpConnectionFactory factory;
    private boolean wap;
    private boolean closed;
    private int state;

    public HttpConnection(String url, int accessMode, boolean timeouts) {
        this.url = url;
        this.accessMode = accessMode;
        this.timeouts = timeouts;
    }

    /** Names the network mode in use in the qk-netmode header. */
    void prepare() {
        this.wap = HttpConnectionFactory.getInstance().getNetworkName().equals("wap");
        this.headers.put("qk-netmode", this.wap ? "wap" : "net");
    }

    void setConnection(Connection connection, HttpConnectionFactory factory) throws IOException {
        this.connection = (javax.microedition.io.HttpConnection) connection;
        this.factory = factory;
        for (Enumeration keys = this.headers.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            this.connection.setRequestProperty(key, (String) this.headers.get(key));
        }
    }

    String getUrl() {
        return this.url;
    }

    int getAccessMode() {
        return this.accessMode;
    }

    boolean getTimeouts() {
        return this.timeouts;
    }

    void setWap(boolean wap) {
        this.wap = wap;
    }

    boolean isWap() {
        return this.wap;
    }

    int getState() {
        return this.state;
    }

    /** A connection that failed to get an answer may be tried in the other network mode. */
    boolean shouldRetry() {
        return this.state == 2;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void setRequestMethod(String method) throws IOException {
        this.requestMethod = method;
        if (this.connection != null) {
            this.connection.setRequestMethod(method);
        }
    }

    public void setRequestProperty(String key, String value) {
        this.headers.put(key, value);
        if (this.connection != null) {
            try {
                this.connection.setRequestProperty(key, value);
            } catch (IOException e) {
                // already sent; the header stays for a retry
            }
        }
    }

    public int getResponseCode() throws IOException {
        int code;
        try {
            code = this.connection.getResponseCode();
        } catch (IOException e) {
            this.state = 2;
            this.factory.onConnectionFailed(this);
            throw e;
        }
        this.state = 1;
        this.factory.onConnected(this);
        return code;
    }

    public String getResponseMessage() throws IOException {
        return this.connection.getResponseMessage();
    }

    public String getHeaderField(String name) throws IOException {
        return this.connection.getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int def) throws IOException {
        return this.connection.getHeaderFieldInt(name, def);
    }

    public String getHeaderFieldKey(int index) throws IOException {
        return this.connection.getHeaderFieldKey(index);
    }

    public long getLength() {
        return this.connection.getLength();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return this.connection.openDataInputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return this.connection.openDataOutputStream();
    }

    /** Closes the phone's connection and makes room at the factory. */
    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } finally {
            HttpConnectionFactory.getInstance().releaseConnection(this);
        }
    }
}
