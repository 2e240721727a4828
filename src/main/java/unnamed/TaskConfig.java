package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TaskConfig {
    public byte state = 0;
    public byte mode = 0;

    public String id;
    public String className;

    PropertyMap parent;
    Hashtable properties;
    public Pair startRequest;
    public TaskRequest request;

    /**
     * The map is created on first use as a TableBase, so keys keep their insertion order.
     */
    public final void putParam(Object k, Object v) {
        if (this.properties == null)
            this.properties = new TableBase();
        // A null value clears the key, since a Hashtable holds no nulls.
        if (v == null)
            this.properties.remove(k);
        else
            this.properties.put(k, v);
    }

    public final void setLink(String n, Hashtable s) {
        this.startRequest = new Pair(n, s);
    }

    /**
     * parent and the values are shared with the copy. The startRequest gets a new Pair over the same first
     * and second references. Properties are re-inserted in the source's key order.
     */
    public final TaskConfig copy() {
        TaskConfig c = new TaskConfig();
        c.id = this.id;
        c.className = this.className;
        c.parent = this.parent;
        c.mode = this.mode;
        if (this.startRequest != null)
            c.startRequest = new Pair(this.startRequest.first, this.startRequest.second);
        if (this.properties != null) {
            Enumeration keys = this.properties.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                c.putParam(key, this.properties.get(key));
            }
        }
        return c;
    }
}
