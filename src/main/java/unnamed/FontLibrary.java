/*
 * Script library "Font" that wraps MIDP Font objects for scripts. getFont builds a font either
 * from one specifier or from face, style and size, and keeps one script object per Font in the
 * context's objectCache, so the same Font yields the same wrapper on repeated calls. Cases 2 to 14
 * cast the bound instance to Font and push its metrics, style flags or text widths, so they need
 * an object bound to a Font. Each name's index in methodNames equals its case number in invoke.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Script library "Font". Instances bound to a single Font come from createFor, and getInstance
 * returns that Font.
 */
public final class FontLibrary extends LibFunction {
    /**
     * A small plain system font; the library object itself is bound to it and getDefaultFont wraps
     * it.
     */
    private static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final String[] methodNames = {
            "getFont",
            "getDefaultFont",
            "getStyle",
            "getSize",
            "getFace",
            "isPlain",
            "isBold",
            "isItalic",
            "isUnderlined",
            "getHeight",
            "getBaselinePosition",
            "charWidth",
            "charsWidth",
            "stringWidth",
            "substringWidth"
    };

    public static ScriptObject create(Context scope) {
        return LibFunction.createLibrary(scope, "Font", defaultFont, methodNames, FontLibrary.class);
    }

    public static ScriptObject createFor(Context scope, Object font) {
        return LibFunction.createObject(scope, font, methodNames, FontLibrary.class);
    }

    public final int invoke(Arguments arguments, int count) {
        Object instance = getInstance();
        switch (getMethodIndex()) {
            case 0: {
                Context scope = this.context;
                // One argument is a font specifier for Font.getFont(int); three are face, style
                // and size, in that order.
                check(count == 1 || count == 3, "Number of Arguments Error.");
                if (count == 1) {
                    Font font = Font.getFont(checkInt(arguments, 0));
                    // The cache is keyed by the Font, so a wrapper is created only the first time
                    // a font is seen in this context.
                    if (!scope.objectCache.containsKey(font))
                        scope.objectCache.put(font, createFor(scope, font));
                    return push(arguments, scope.objectCache.get(font));
                }
                if (count == 3) {
                    Font font = Font.getFont(checkInt(arguments, 0), checkInt(arguments, 1), checkInt(arguments, 2));
                    if (!scope.objectCache.containsKey(font))
                        scope.objectCache.put(font, createFor(scope, font));
                    return push(arguments, scope.objectCache.get(font));
                }
                return 0;
            }
            case 1: {
                // Unlike getFont, this is not cached and creates a new wrapper on every call.
                return push(arguments, createFor(this.context, defaultFont));
            }
            case 2: {
                Font font = (Font) instance;
                return pushInt(arguments, font.getStyle());
            }
            case 3: {
                Font font = (Font) instance;
                return pushInt(arguments, font.getSize());
            }
            case 4: {
                Font font = (Font) instance;
                return pushInt(arguments, font.getFace());
            }
            case 5: {
                Font font = (Font) instance;
                // Any of bold, italic or underline makes this false.
                arguments.push(Context.of(font.getStyle() == Font.STYLE_PLAIN));
                return 1;
            }
            case 6: {
                Font font = (Font) instance;
                // Masks only the bold bit, so a bold italic font also gives true: style 3 & 1 is
                // 1.
                return push(arguments, (font.getStyle() & Font.STYLE_BOLD) == Font.STYLE_BOLD);
            }
            case 7: {
                Font font = (Font) instance;
                return push(arguments, (font.getStyle() & Font.STYLE_ITALIC) == Font.STYLE_ITALIC);
            }
            case 8: {
                Font font = (Font) instance;
                return push(arguments, (font.getStyle() & Font.STYLE_UNDERLINED) == Font.STYLE_UNDERLINED);
            }
            case 9: {
                Font font = (Font) instance;
                return pushInt(arguments, font.getHeight());
            }
            case 10: {
                Font font = (Font) instance;
                return pushInt(arguments, font.getBaselinePosition());
            }
            case 11: {
                Font font = (Font) instance;
                checkArgCount(count, 1, "Number of Arguments Error.");
                char ch = LibFunction.getChar(arguments, 0);
                return pushInt(arguments, font.charWidth(ch));
            }
            case 12: {
                Font font = (Font) instance;
                checkArgCount(count, 3, "Number of Arguments Error.");
                // The width covers length characters of the array starting at offset.
                char[] c = LibFunction.getCharArray(arguments, 0);
                int offset = checkInt(arguments, 1);
                int length = checkInt(arguments, 2);
                return pushInt(arguments, font.charsWidth(c, offset, length));
            }
            case 13: {
                Font font = (Font) instance;
                checkArgCount(count, 1, "Number of Arguments Error.");
                String str = LibFunction.getString(arguments, 0);
                return pushInt(arguments, font.stringWidth(str));
            }
            case 14: {
                Font font = (Font) instance;
                checkArgCount(count, 3, "Number of Arguments Error.");
                String str = LibFunction.getString(arguments, 0);
                int offset = checkInt(arguments, 1);
                int length = checkInt(arguments, 2);
                // The width covers length characters of str starting at offset.
                return pushInt(arguments, font.substringWidth(str, offset, length));
            }
            default:
                break;
        }
        // Unknown indexes push nothing.
        return 0;
    }
}
