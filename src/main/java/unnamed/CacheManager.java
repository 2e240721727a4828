/*
 * Keeps a map from name to record id, built once by reading every record id from 1 up to
 * getNextRecordID and skipping those that fail to read. The data methods open the store through
 * open or idOf and close it in finally. While openList is in effect, close does nothing until
 * closeList. A record holds the SaveRecord header, an int length and then the data bytes. The
 * instance methods are synchronized, so the store handle and the map are used by one thread at a
 * time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named data kept in the record store, each record a SaveRecord (name, version, date in
 * timestamp) followed by the data. openList keeps the store open across calls until closeList;
 * otherwise each call opens and closes it.
 */
public final class CacheManager {
    private static final String STORE = "qk-cache";
    private static CacheManager instance;
    private RecordStore store;
    /**
     * While true, close leaves the store open, so a run of calls reuses one open store.
     */
    private boolean listOpen;
    /** Record ids by name. */
    private Hashtable ids;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized void openList() {
        try {
            open();
            this.listOpen = true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public synchronized void closeList() {
        this.listOpen = false;
        close();
    }

    private void open() throws RecordStoreException {
        if (this.store == null) {
            this.store = RecordStore.openRecordStore(STORE, true);
        }
        // The map is built only once and then kept current by write, removeData and removeAll. It
        // stays after close, so only the first open scans the records.
        if (this.ids == null) {
            this.ids = new Hashtable();
            // If two records carry the same name, the higher id is put last and ends up in the
            // map.
            for (int id = 1; id < this.store.getNextRecordID(); id++) {
                try {
                    this.ids.put(readRecord(id).name, new Integer(id));
                } catch (Exception e) {
                    // a deleted record
                }
            }
        }
    }

    private void close() {
        if (this.store != null && !this.listOpen) {
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            // Clearing store makes the next open reopen it, while ids is kept.
            this.store = null;
        }
    }

    private DataInputStream read(int id) throws RecordStoreException {
        return new DataInputStream(new ByteArrayInputStream(this.store.getRecord(id)));
    }

    private SaveRecord readRecord(int id) throws RecordStoreException, IOException {
        SaveRecord record = new SaveRecord();
        record.read(read(id));
        return record;
    }

    private int idOf(String name) throws RecordStoreException {
        open();
        Integer id = (Integer) this.ids.get(name);
        // Record ids start at 1, so an unknown name gives -1, and the tests id > 0 and id < 0
        // split the same two cases.
        return id == null ? -1 : id.intValue();
    }

    public synchronized boolean hasCache(String name) {
        try {
            return idOf(name) > 0;
        } catch (RecordStoreException e) {
            return false;
        } finally {
            close();
        }
    }

    /** The record of the named data, or null. */
    public synchronized SaveRecord getRecord(String name) {
        try {
            int id = idOf(name);
            return id > 0 ? readRecord(id) : null;
        } catch (Exception e) {
            return null;
        } finally {
            close();
        }
    }

    /** The named data, or null. */
    public synchronized byte[] loadData(String name) {
        try {
            int id = idOf(name);
            if (id < 0) {
                return null;
            }
            DataInputStream in = read(id);
            // The header is read only to move past it to the length.
            new SaveRecord().read(in);
            // The length prefix sizes the array; three bytes of data are stored as int 3 and then
            // the three bytes.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            close();
        }
    }

    /** Keeps the data under name with the version, dated now. */
    public synchronized boolean saveData(String name, byte[] data, String version) {
        SaveRecord record = new SaveRecord(name);
        record.version = version;
        record.timestamp = System.currentTimeMillis();
        return write(record, data);
    }

    /** Writes the record back with its data unchanged, such as after a new date. */
    public synchronized void updateRecord(SaveRecord record) {
        // The data is read back so it can be written again under the new header. A name with no
        // record writes nothing.
        byte[] data = loadData(record.name);
        if (data != null) {
            write(record, data);
        }
    }

    /**
     * Called only from synchronized methods, so store and ids are not shared with another call
     * while it runs.
     */
    private boolean write(SaveRecord record, byte[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            record.write(out);
            out.writeInt(data.length);
            out.write(data);
            byte[] raw = bytes.toByteArray();
            // idOf opens the store and the map before use. A known name is overwritten in place,
            // and a new one is mapped to the id that addRecord returns.
            int id = idOf(record.name);
            if (id > 0) {
                this.store.setRecord(id, raw, 0, raw.length);
            } else {
                this.ids.put(record.name, new Integer(this.store.addRecord(raw, 0, raw.length)));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close();
        }
    }

    public synchronized boolean removeData(String name) {
        try {
            int id = idOf(name);
            if (id < 0) {
                return false;
            }
            // The map entry is removed only after the delete succeeds, so a failed delete leaves
            // both the store and the map as they were.
            this.store.deleteRecord(id);
            this.ids.remove(name);
            return true;
        } catch (RecordStoreException e) {
            return false;
        } finally {
            close();
        }
    }

    /** Removes all the data. */
    public synchronized void removeAll() {
        try {
            open();
            // Only ids in the map are deleted; records that failed to read during the scan stay in
            // the store.
            for (Enumeration ids = this.ids.elements(); ids.hasMoreElements();) {
                this.store.deleteRecord(((Integer) ids.nextElement()).intValue());
            }
            this.ids.clear();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /** Removes the data with the oldest date. */
    public synchronized void removeOldest() {
        try {
            open();
            String oldest = null;
            long date = Long.MAX_VALUE;
            // Each header is read to get its date; a record that fails to read ends the search in
            // the outer catch, and nothing is removed.
            for (Enumeration names = this.ids.keys(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                SaveRecord record = readRecord(((Integer) this.ids.get(name)).intValue());
                // The test is strictly less, so among equal dates the first name enumerated is
                // kept. With no records, oldest stays null.
                if (record.timestamp < date) {
                    date = record.timestamp;
                    oldest = name;
                }
            }
            if (oldest != null) {
                // removeData closes the store in its own finally unless a list is open, so the
                // outer close then finds it already closed.
                removeData(oldest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }
}
