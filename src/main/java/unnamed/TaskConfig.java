package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class TaskConfig {
    public byte kind = 0;
    public byte flags = 0;

    public String name;
    public String title;

    PropertyMap parent;
    Hashtable properties;
    public Pair link;

    /**
     * The map is created on first use as a TableBase, so keys keep their insertion order.
     */
    public final void putProperty(Object k, Object v) {
        if (this.properties == null)
            this.properties = new TableBase();
        this.properties.put(k, v);
    }

    public final void setLink(String n, Hashtable s) {
        this.link = new Pair(n, s);
    }

    /**
     * parent and the values are shared with the copy. The link gets a new Pair over the same first
     * and second references. Properties are re-inserted in the source's key order.
     */
    public final TaskConfig copy() {
        TaskConfig c = new TaskConfig();
        c.name = this.name;
        c.title = this.title;
        c.parent = this.parent;
        c.flags = this.flags;
        if (this.link != null)
            c.link = new Pair(this.link.first, this.link.second);
        if (this.properties != null) {
            Enumeration keys = this.properties.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                c.putProperty(key, this.properties.get(key));
            }
        }
        return c;
    }
}
