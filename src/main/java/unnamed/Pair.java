package unnamed;

/**
 * Two untyped public references. Either may be null and both can be reassigned.
 */
public final class Pair {
    public Object first;
    public Object second;
    
    public Pair(Object obj1, Object obj2) {
        this.first = obj1;
        this.second = obj2;
    }
}
