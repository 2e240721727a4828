package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits text into tokens once, then hands out wrapped lines across calls. tokenIndex and
 * charIndex keep the resume point between calls.
 */
final class TextWrapper2 {
    Vector tokens;
    private Vector separators;
    int tokenIndex;
    int charIndex;
    int tokenLength;

    public TextWrapper2(String text, String separator) {
        this.tokens = splitText(text, separator);
        this.charIndex = 0;
        this.tokenIndex = 0;
        if (!this.tokens.isEmpty())
            this.tokenLength = ((String) this.tokens.firstElement()).length();
    }

    /**
     * separators collects the separator strings returned by the tokenizer. wrap looks one up by
     * token index.
     */
    private Vector splitText(String text, String separator) {
        Vector tokens = new Vector();
        this.separators = new Vector();
        Tokenizer tk = new Tokenizer(text, separator);
        while (tk.position < tk.text.length()) {
            tokens.addElement(tk.nextToken());
            if (tk.separator != null)
                this.separators.addElement(tk.separator);
        }
        return tokens;
    }

    /**
     * Returns the lines built in this call and stops once wrappedCount reaches 1. State left in
     * tokenIndex and charIndex lets the next call continue.
     */
    Vector wrap(Vector tokens, Font font, int width, int lineCount) {
        int numElems = tokens.size();
        int curWidth = 0;
        int offset = 0;
        StringBuffer buffer = new StringBuffer();
        Vector lines = new Vector();
        int wrappedCount = 0;
        int spaceWidth = font.stringWidth(" ");
        while (this.tokenIndex < numElems && wrappedCount < 1) {
            String token = (String) tokens.elementAt(this.tokenIndex);
            // The separator before the token joins it to the line; a newline after a token ends
            // the line, so a line never holds one.
            String separator = null;
            if (buffer.length() > 0 && this.tokenIndex - 1 < this.separators.size())
                separator = (String) this.separators.elementAt(this.tokenIndex - 1);
            this.tokenLength = token.length();
            String tokenCropped = token.substring(this.charIndex, this.tokenLength);
            int tokenWidth = font.stringWidth(tokenCropped);
            // A token that fits is appended after its separator, and a space width is counted for
            // that separator.
            if (curWidth + tokenWidth + (separator == null ? 0 : spaceWidth) <= width) {
                curWidth += tokenWidth;
                if (separator == null) {
                    buffer.append(tokenCropped);
                } else {
                    buffer.append(separator).append(tokenCropped);
                    curWidth += spaceWidth;
                }
                this.tokenIndex++;
                String next = this.tokenIndex - 1 < this.separators.size() ? (String) this.separators.elementAt(this.tokenIndex - 1) : null;
                if (this.tokenIndex >= numElems || "\n".equals(next) || "\r\n".equals(next)) {
                    lines.addElement(buffer.toString());
                    wrappedCount++;
                    buffer.setLength(0);
                    curWidth = 0;
                }
                this.charIndex = 0;
                this.tokenLength = 0;
                continue;
            }
            // A token that cannot fit on an empty line is split by characters. Otherwise the
            // current line is closed and, since tokenIndex is not advanced, the same token is tried
            // again on a fresh line.
            if (buffer.length() == 0) {
                // a single token wider than the line is split by characters
                int wrappedCountBefore = lines.size();
                // 1 - wrappedCount limits the character split to the row budget still left in this
                // call.
                this.charIndex = wrapChars(token, font, width, 1 - wrappedCount, this.charIndex, lines);
                wrappedCount += lines.size() - wrappedCountBefore;
                if (this.charIndex >= this.tokenLength) {
                    this.charIndex = 0;
                    this.tokenLength = 0;
                    if (lines.size() - wrappedCountBefore > 0)
                        this.tokenIndex++;
                }
            } else {
                lines.addElement(buffer.toString());
                this.charIndex = 0;
                this.tokenLength = 0;
                wrappedCount++;
            }
            buffer.setLength(0);
            curWidth = 0;
        }
        return lines;
    }

    /**
     * All the lines of text at the width, at most maxLines of them (0 for no limit): words are
     * separated by spaces and lines end at newlines.
     */
    static Vector wrap(String text, Font font, int width, int maxLines) {
        TextWrapper2 wrapper = new TextWrapper2(text, " \n");
        Vector all = new Vector();
        while (wrapper.tokenIndex < wrapper.tokens.size() && (maxLines <= 0 || all.size() < maxLines)) {
            Vector part = wrapper.wrap(wrapper.tokens, font, width, 0);
            for (int i = 0; i < part.size(); i++) {
                all.addElement(part.elementAt(i));
            }
        }
        return all;
    }

    /**
     * Adds chunks of string that fit lineWidth, starting at startIdx, and adds at most maxLines of
     * them. It returns the index of the first character not placed. With char width 4 and
     * lineWidth 10, "abcde" yields "ab" and returns 2 when maxLines is 1.
     */
    private static int wrapChars(String string, Font font, int lineWidth, int maxLines, int startIdx, Vector lines) {
        char[] chars = string.toCharArray();
        int endIdx = startIdx;
        int numChars = chars.length;
        int offset = 0;
        int charWidth = 0;
        StringBuffer buffer = new StringBuffer();
        int wrappedCount = 0;
        while (endIdx < numChars && wrappedCount < maxLines) {
            charWidth = font.charWidth(chars[endIdx]);
            if (offset + charWidth <= lineWidth) {
                offset += charWidth;
                buffer.append(chars[endIdx++]);
                if (endIdx >= numChars) {
                    lines.addElement(buffer.toString());
                    wrappedCount++;
                }
                continue;
            }
            // A character wider than the whole line can never be placed, so the method throws
            // instead of looping forever.
            if (buffer.length() == 0)
                throw new IllegalArgumentException("Width is small than a char's, width=" + lineWidth + ",char=" + chars[endIdx]);
            lines.addElement(buffer.toString());
            wrappedCount++;
            buffer.setLength(0);
            offset = 0;
        }
        return endIdx;
    }
}
