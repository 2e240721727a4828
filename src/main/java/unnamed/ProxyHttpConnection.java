package unnamed;

/**
 * A connection through the HTTP proxy the Enable-HttpProxy property names ("host:port"): the
 * request goes to the proxy with the path, and the real host in X-Online-Host.
 */
public final class ProxyHttpConnection extends HttpConnection {
    public ProxyHttpConnection(String url, int accessMode, boolean timeouts) {
        super(url, accessMode, timeouts);
    }

    void prepare() {
        super.prepare();
        String proxy = AppBase.getAppSetting("Enable-HttpProxy").trim();
        int start = this.url.indexOf("://") + 3;
        int path = this.url.indexOf('/', start);
        String host = path < 0 ? this.url.substring(start) : this.url.substring(start, path);
        this.headers.put("X-Online-Host", host);
        this.url = "http://" + proxy + (path < 0 ? "/" : this.url.substring(path));
    }
}
