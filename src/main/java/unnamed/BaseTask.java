package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

/**
 * A task that works in the background with the platform's server. Its params, and the settings
 * each server answer carries, become settings (applyCacheSettings); the answer's item lists go
 * to the AdRegistry's listeners.
 */
public abstract class BaseTask extends Task {

    protected void start() {
        PropertyMap params = new PropertyMap();
        TaskConfig config = getConfig();
        if (config != null && config.properties != null) {
            for (Enumeration keys = config.properties.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                params.put(key, config.properties.get(key));
            }
        }
        applyCacheSettings(params);
    }

    protected final void release() {
        releaseResources();
    }

    /** Keeps each text or number value as a setting. */
    protected void applyCacheSettings(PropertyMap properties) {
        for (Enumeration keys = properties.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            Object value = properties.get(key);
            if (value instanceof String || value instanceof Integer || value instanceof Double) {
                AppBase.set(key, value.toString());
            }
        }
    }

    protected abstract void releaseResources();

    public abstract void onEvent(byte eventType);

    /**
     * Sends qk-sessionid and qk-name to the server's keep-alive and takes in its answer, a
     * PropertyMap; qk-sendtime becomes the time it was sent. The settings are applied even when
     * the answer fails, with none from the server.
     */
    protected final void execute() {
        HttpConnection connection = null;
        PropertyMap answer = new PropertyMap();
        try {
            connection = HttpConnectionFactory.open(AppBase.getAppSetting("Lannetra-Host-Url") + "ksp/keepalive",
                    Connector.READ, true);
            String session = AppBase.get("qk-sessionid");
            if (session != null) {
                connection.setRequestProperty("qk-sessionid", session);
            }
            String name = AppBase.get("qk-name");
            if (name != null) {
                connection.setRequestProperty("qk-name", name);
            }
            AppBase.set("qk-sendtime", String.valueOf(System.currentTimeMillis()));
            if (connection.getResponseCode() != javax.microedition.io.HttpConnection.HTTP_OK) {
                return;
            }
            DataInputStream in = connection.openDataInputStream();
            answer.readFrom(in);
            in.close();
            AdRegistry.get().dispatch(answer);
        } catch (Exception e) {
            System.out.println("[KeepAlive] " + e);
        } finally {
            applyCacheSettings(answer);
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    // closed already
                }
            }
        }
    }
}
