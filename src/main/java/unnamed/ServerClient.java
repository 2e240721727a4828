package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * The account requests to the platform's server. Each sends qk-name, qk-pwd and qk-phonemodel as
 * headers and answers the server's qk-result: 1 done, 2 refused (qk-error tells why); an answer
 * other than HTTP 200 gives its HTTP code. The answer's headers stay readable until close.
 */
public final class ServerClient {
    private HttpConnection connection;

    public int login(String name, String password) throws IOException {
        return send("ksp/login", name, password);
    }

    public int register(String name, String password) throws IOException {
        return send("ksp/register", name, password);
    }

    public int loginAsGuest() throws IOException {
        return send("ksp/guest", null, null);
    }

    public int requestSmsNumber() throws IOException {
        return send("ksp/sms", AppBase.get("qk-name"), null);
    }

    private int send(String path, String name, String password) throws IOException {
        close();
        this.connection = HttpConnectionFactory.open(AppBase.getAppSetting("Lannetra-Host-Url") + path, Connector.READ, true);
        if (name != null) {
            this.connection.setRequestProperty("qk-name", name);
        }
        if (password != null) {
            this.connection.setRequestProperty("qk-pwd", password);
        }
        String model = AppBase.getAppSetting("qk-phonemodel");
        if (model != null) {
            this.connection.setRequestProperty("qk-phonemodel", model);
        }
        int code = this.connection.getResponseCode();
        if (code != javax.microedition.io.HttpConnection.HTTP_OK) {
            return code;
        }
        String result = this.connection.getHeaderField("qk-result");
        return result == null ? 0 : Integer.parseInt(result.trim());
    }

    public String getHeader(String name) {
        try {
            return this.connection == null ? null : this.connection.getHeaderField(name);
        } catch (IOException e) {
            return null;
        }
    }

    public void close() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
