package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class PairCollector {
    int x;
    int y;
    int width;
    int height;
    Vector pairs;
    Vector labels;
    Vector tags;
    Vector marks;
    Vector items;


    public PairCollector(String name, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.initLists();
    }

    /**
     * Every element must be an int[]; otherwise copyInto throws ArrayStoreException.
     */
    public final int[][] toPairArray() {
        int[][] array = new int[this.pairs.size()][];
        this.pairs.copyInto(array);
        return array;
    }

    /**
     * Linear scan matching the first two entries of each int[] element.
     */
    public final boolean containsPair(int x, int y) {
        Enumeration pe = this.pairs.elements();

        while(pe.hasMoreElements()) {
            int[] pair;
            if((pair = (int[])pe.nextElement())[0] == x && pair[1] == y) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces all five lists, dropping previous contents; the constructor calls it, so none is
     * null.
     */
    public final void initLists() {
        this.pairs = new Vector();
        this.labels = new Vector();
        this.tags = new Vector();
        this.marks = new Vector();
        this.items = new Vector();
    }
}
