package unnamed;

/**
 * The lookup of some key-value pairs.
 */
public interface ValueLookup {

    /**
     * Returns the value stored under the given key.
     */
    public Object get(String key);
}
