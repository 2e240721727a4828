package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Script library "Font". Instances bound to a single Font come from createFor, and getInstance
 * returns that Font.
 */
public final class FontLibrary extends LibFunction {
    /**
     * By the MIDP constants this is the system face, plain style, small size.
     */
    private static final Font defaultFont = Font.getFont(0, 0, 8);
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
        return LibFunction.createLibrary(scope, "Font", defaultFont, methodNames, new FontLibrary().getClass());
    }

    public static ScriptObject createFor(Context scope, Object defaultObj) {
        return LibFunction.createObject(scope, defaultObj, methodNames, new FontLibrary().getClass());
    }

    public final int invoke(Arguments arguments, int resultsStart) {
        // Cases 2 to 14 cast the target to Font, so they work only on instances made by createFor.
        Object context = getInstance();
        switch (getMethodIndex()) {
            case 0: {
                Context scope = this.context;
                // One argument goes to Font.getFont(int), which takes a font specifier. Three
                // arguments are face, style and size.
                check(resultsStart == 1 || resultsStart == 3, "Number of Arguments Error.");
                if (resultsStart == 1) {
                    int face = 0;
                    Font font = Font.getFont(face = checkInt(arguments, 0));
                    // Wrappers are cached per Font in the scope's objectCache, so asking for an
                    // equal font returns the same script object.
                    if (!scope.objectCache.containsKey(font))
                        scope.objectCache.put(font, createFor(scope, font));
                    return push(arguments, scope.objectCache.get(font));
                }
                if (resultsStart == 3) {
                    int face = 0;
                    int style = 0;
                    int size = 0;
                    Font font = Font.getFont(face = checkInt(arguments, 0), style = checkInt(arguments, 1), size = checkInt(arguments, 2));
                    if (!scope.objectCache.containsKey(font))
                        scope.objectCache.put(font, createFor(scope, font));
                    return push(arguments, scope.objectCache.get(font));
                }
                return 0;
            }
            case 1: {
                Context scope = this.context;
                // Unlike getFont, this makes a new wrapper on every call instead of using
                // objectCache.
                return push(arguments, createFor(scope, defaultFont));
            }
            case 2: {
                Font font = (Font) context;
                return pushInt(arguments, font.getStyle());
            }
            case 3: {
                Font font = (Font) context;
                return pushInt(arguments, font.getSize());
            }
            case 4: {
                Font font = (Font) context;
                return pushInt(arguments, font.getFace());
            }
            case 5: {
                Font font = (Font) context;
                // Style 0 means plain. Any of bold, italic or underline makes this false.
                arguments.push(Context.of(font.getStyle() == 0));
                return 1;
            }
            case 6: {
                Font font = (Font) context;
                // Style bits are bold 1, italic 2 and underlined 4. Style 3, for example, is both
                // bold and italic.
                boolean ret = (font.getStyle() & 0x1) == 1;
                return push(arguments, ret);
            }
            case 7: {
                Font font = (Font) context;
                boolean ret = (font.getStyle() & 0x2) == 2;
                return push(arguments, ret);
            }
            case 8: {
                Font font = (Font) context;
                boolean ret = (font.getStyle() & 0x4) == 4;
                return push(arguments, ret);
            }
            case 9: {
                Font font = (Font) context;
                return pushInt(arguments, font.getHeight());
            }
            case 10: {
                Font font = (Font) context;
                return pushInt(arguments, font.getBaselinePosition());
            }
            case 11: {
                Font font = (Font) context;
                checkArgCount(resultsStart, 1, "Number of Arguments Error.");
                char ch = LibFunction.getChar(arguments, 0);
                return pushInt(arguments, font.charWidth(ch));
            }
            case 12: {
                Font font = (Font) context;
                checkArgCount(resultsStart, 3, "Number of Arguments Error.");
                char[] c = LibFunction.getCharArray(arguments, 0);
                int offset = checkInt(arguments, 1);
                int length = checkInt(arguments, 2);
                // offset and length go to Font unchecked, so an out-of-range pair raises Font's
                // own exception.
                return pushInt(arguments, font.charsWidth(c, offset, length));
            }
            case 13: {
                Font font = (Font) context;
                checkArgCount(resultsStart, 1, "Number of Arguments Error.");
                String str = LibFunction.getString(arguments, 0);
                return pushInt(arguments, font.stringWidth(str));
            }
            case 14: {
                Font font = (Font) context;
                checkArgCount(resultsStart, 3, "Number of Arguments Error.");
                String str = LibFunction.getString(arguments, 0);
                int offset = checkInt(arguments, 1);
                int length = checkInt(arguments, 2);
                return pushInt(arguments, font.substringWidth(str, offset, length));
            }
            default:
                break;
        }
        return 0;
    }
}
