package unnamed;

/** One captured part of a match: where it starts and how long it is (-2 for a position). */
public final class Capture {
    public StringCursor start;
    public int length;
}
