package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the keep-alive task and when it last sent, and hands each item list a server answer
 * carries to the listener registered for its type. Session's timer ticks it: the keep-alive
 * task gets event 0 every INTERVAL while it is registered.
 */
public final class AdRegistry {
    static final long INTERVAL = 20000;
    private static AdRegistry instance;
    private static final Hashtable listeners = new Hashtable();
    private BaseTask keepAlive;
    private long sendTime;

    public static synchronized AdRegistry get() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    public static void register(String type, AdListener listener) {
        listeners.put(type, listener);
    }

    public synchronized void setKeepAlive(BaseTask task) {
        this.keepAlive = task;
    }

    /** The time of the last send, in milliseconds as a string; unreadable means never. */
    public synchronized void setSendTime(String time) {
        try {
            this.sendTime = Long.parseLong(time);
        } catch (RuntimeException e) {
            this.sendTime = 0;
        }
    }

    void tick(long now) {
        BaseTask task;
        synchronized (this) {
            task = this.keepAlive;
            if (task == null || now - this.sendTime < INTERVAL) {
                return;
            }
            this.sendTime = now;
        }
        task.onEvent((byte) 0);
    }

    /** Each table in the answer whose key has a listener goes to it as an ItemList. */
    void dispatch(Hashtable answer) {
        for (Enumeration keys = answer.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            Object items = answer.get(key);
            AdListener listener = (AdListener) listeners.get(key);
            if (listener != null && items instanceof Hashtable) {
                listener.handleItems((String) key, new ItemList((Hashtable) items));
            }
        }
    }
}
