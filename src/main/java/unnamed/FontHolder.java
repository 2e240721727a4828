/*
 * Shared system fonts, created once at class load: medium for general drawing and small for text.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** The fonts the screens draw with. */
public final class FontHolder {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private FontHolder() {
    }
}
