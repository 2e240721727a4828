/*
 * Hashtable that records key order in a Vector, so keys enumerates keys in the order of their
 * latest put and size counts the ordered keys.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TableBase extends Hashtable {
    private Vector order = new Vector();

    public synchronized Object put(Object k, Object v) {
        // Removing first moves a re-put key to the end: putting a, b and then a again gives the
        // order b, a.
        if (this.order.contains(k))
            this.order.removeElement(k);
        this.order.addElement(k);
        return super.put(k, v);
    }

    public int size() {
        return this.order.size();
    }

    public synchronized Object remove(Object k) {
        if (this.order.contains(k))
            this.order.removeElement(k);
        return super.remove(k);
    }

    public synchronized void clear() {
        this.order.removeAllElements();
        super.clear();
    }

    public synchronized Enumeration keys() {
        return this.order.elements();
    }

    public synchronized boolean containsKey(Object k) {
        return (this.order.contains(k) & super.containsKey(k));
    }
}
