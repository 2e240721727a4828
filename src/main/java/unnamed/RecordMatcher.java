package unnamed;

/**
 * Decides whether a Cell is included; each implementation sets its own test.
 */
public interface RecordMatcher
{
    /**
     * Returns whether the given entry matches.
     */
    public boolean matches(Cell entry);
}
