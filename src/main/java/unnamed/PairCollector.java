/*
 * Holds a rectangle plus a list of int pairs. contains scans that list in order for a pair whose
 * first and second entries match, and getCells copies it into a new array. The constructor's name
 * argument is not stored.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class PairCollector {
    int x;
    int y;
    int width;
    int height;
    Vector cells;
    Vector leftEdge;
    Vector rightEdge;
    Vector topEdge;
    Vector bottomEdge;


    public PairCollector(String name, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // clear creates every vector, so without this call getCells and contains would hit null
        // fields.
        this.clear();
    }

    public final int[][] getCells() {
        int[][] array = new int[this.cells.size()][];
        this.cells.copyInto(array);
        return array;
    }

    public final boolean contains(int x, int y) {
        Enumeration pe = this.cells.elements();

        while(pe.hasMoreElements()) {
            int[] pair;
            // Each element must be an int array with at least two entries.
            if((pair = (int[])pe.nextElement())[0] == x && pair[1] == y) {
                return true;
            }
        }

        return false;
    }

    public final void clear() {
        this.cells = new Vector();
        this.leftEdge = new Vector();
        this.rightEdge = new Vector();
        this.topEdge = new Vector();
        this.bottomEdge = new Vector();
    }
}
