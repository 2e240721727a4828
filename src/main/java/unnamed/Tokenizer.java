package unnamed;

/**
 * Cuts text into tokens at any of the separator characters; "\r\n" counts as one separator.
 * After nextToken, separator is the one that ended the token, or null at the end of the text.
 */
public final class Tokenizer {
    public final String text;
    public int position;
    public String separator;
    private final String separators;

    public Tokenizer(String text, String separators) {
        this.text = text;
        this.separators = separators;
    }

    public String nextToken() {
        int start = this.position;
        int end = start;
        while (end < this.text.length() && this.separators.indexOf(this.text.charAt(end)) < 0) {
            end++;
        }
        if (end >= this.text.length()) {
            this.separator = null;
            this.position = end;
        } else {
            this.separator = this.text.startsWith("\r\n", end) ? "\r\n" : this.text.substring(end, end + 1);
            this.position = end + this.separator.length();
        }
        return this.text.substring(start, end);
    }
}
