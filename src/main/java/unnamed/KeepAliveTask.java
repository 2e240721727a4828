/*
 * Task that registers itself with AdRegistry when cache settings are applied, and on event type 0
 * unregisters and runs execute on a new thread.
 */
package unnamed;

public final class KeepAliveTask extends BaseTask implements Runnable {
    static {
        Logger.log("KeepAlive");
    }

    protected final void applyCacheSettings(PropertyMap properties) {
        super.applyCacheSettings(properties);
        // The session id is read before the registry calls and written back after them, so it
        // keeps its earlier value.
        String old_qk_sessionid = AppBase.get("qk-sessionid");
        String old_qk_sendtime = AppBase.get("qk-sendtime");
        AdRegistry.get().setKeepAlive(this);
        AdRegistry.get().setSendTime(old_qk_sendtime);
        AppBase.set("qk-sessionid", old_qk_sessionid);
    }

    protected final void releaseResources() {
    }

    public final void onEvent(byte eventType) {
        if (eventType == 0) {
            AdRegistry.get().setKeepAlive(null);
            new Thread(this).start();
        }
    }

    public final void run() {
        execute();
    }
}
