/*
 * Maps keys to Vectors of listeners. unregister takes one container out of every Vector and then
 * drops each key whose Vector is left empty.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ListenerRegistry {
    public Hashtable listeners;
    
    public ListenerRegistry() {
        this.listeners = new Hashtable();
    }
    
    // 全キーのリストからリスナーを外し、空になったキーを削除する
    public final void unregister(Container listener) {
        // A null listener leaves the table untouched.
        if (listener == null) {
            return;
        }

        // Keys are collected and removed after the walk, so the key enumeration is not used while
        // the table changes.
        Vector keysToRemove = new Vector();
        Enumeration keys = this.listeners.keys();

        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Vector listenerList;

            if ((listenerList = (Vector) this.listeners.get(key)) != null) {
                if (listenerList.contains(listener)) {
                    listenerList.removeElement(listener);
                }
                // A key whose list was already empty is dropped too, even when the listener was
                // not in it.
                if (listenerList.isEmpty()) {
                    keysToRemove.addElement(key);
                }
            }
        }

        Enumeration removeKeys = keysToRemove.elements();
        while (removeKeys.hasMoreElements()) {
            this.listeners.remove(removeKeys.nextElement());
        }
    }
}
