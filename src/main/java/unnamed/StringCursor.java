package unnamed;

/** A position in a string. */
public final class StringCursor {
    private final String text;
    private final int position;

    public StringCursor(String text, int position) {
        this.text = text;
        this.position = position;
    }

    public int position() {
        return this.position;
    }

    /** The text from the position on. */
    public String remaining() {
        return this.text.substring(this.position);
    }
}
