package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The items of one pushed list, in the order the server gave them. */
public final class ItemList extends Vector {
    public ItemList(Hashtable table) {
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            addElement(table.get(keys.nextElement()));
        }
    }
}
