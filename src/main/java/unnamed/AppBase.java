/*
 * The constructor sets the static instance, midlet and GameHost that other classes reach through
 * AppBase.instance and manager, so a subclass must be built before any of them is used. Screen
 * size and region updates go through the GameHost's canvas. Settings are a Hashtable that
 * settings() loads from the record store on first use. Each change writes the whole table back as
 * one record: an int count, then UTF key and value pairs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Base of the MIDlet: the running instance, its screen manager, the style sheet, the component
 * factories given to pages, and the key/value settings, which are kept in the record store.
 */
public abstract class AppBase extends MIDlet {
    public static AppBase instance;
    public static MIDlet midlet;
    public static GameHost manager;
    public static final StyleSheet styleSheet = new StyleSheet();
    /** The component factories every page gets. */
    protected static final Vector components = new Vector();

    private static final String SETTINGS_STORE = "qk-settings";
    private static Hashtable values;

    protected AppBase() {
        instance = this;
        midlet = this;
        // Screen size, getContext and updateRegion all go through this GameHost.
        manager = new GameHost();
    }

    /** Makes the screen manager's canvas the one shown. */
    public final void init() {
        Display display = Display.getDisplay(this);
        // The canvas is set only when something else is current, so calling init again leaves the
        // display as it is.
        if (display.getCurrent() != manager.canvas) {
            display.setCurrent(manager.canvas);
        }
    }

    public final int getScreenWidth() {
        return manager.canvas.getWidth();
    }

    public final int getScreenHeight() {
        return manager.canvas.getHeight();
    }

    public final Environment getContext() {
        return manager;
    }

    public final void updateRegion(int x, int y, int width, int height) {
        manager.updateRegion(x, y, width, height);
    }

    public static String getAppSetting(String key) {
        return midlet.getAppProperty(key);
    }

    protected void pauseApp() {
        // A pause from the platform pauses the tasks run by the TaskManager.
        TaskManager.getInstance().pause();
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        // destroyApp runs first, so a subclass override can release what it holds before
        // notifyDestroyed ends the MIDlet.
        instance.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public static synchronized String get(String key) {
        return (String) settings().get(key);
    }

    /** A null value removes the key. */
    public static synchronized void set(String key, String value) {
        if (value == null) {
            settings().remove(key);
        } else {
            settings().put(key, value);
        }
        // Each change rewrites the whole table, so every set or remove costs one record write.
        save();
    }

    public static synchronized void remove(String key) {
        set(key, null);
    }

    private static Hashtable settings() {
        // values stays non-null after the first call even when loading fails. A store that cannot
        // be read leaves the table empty or partly filled, and the next save writes that table.
        if (values == null) {
            values = new Hashtable();
            try {
                RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
                try {
                    if (store.getNumRecords() > 0) {
                        // The whole table lives in the one record with id 1.
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                        // The leading count says how many pairs follow; a count of 2 reads two
                        // keys, each followed by its value.
                        for (int i = in.readInt(); i > 0; i--) {
                            values.put(in.readUTF(), in.readUTF());
                        }
                    }
                } finally {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * save is called only from set, under the class lock, so values does not change while it is
     * written out.
     */
    private static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) values.get(key));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
            try {
                // The first save adds the record, which gets id 1 in a new store; later saves
                // replace record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // Failures are only printed; the table in memory keeps the change even when the write
            // fails.
            e.printStackTrace();
        }
    }
}
