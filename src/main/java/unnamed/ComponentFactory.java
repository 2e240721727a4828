/*
 * Exposes native UI constructors to a page's script as the "ui" library. install registers the
 * names, and invoke maps each call by its position in NAMES to a ComponentBridge or
 * ComponentNatives factory. It reads and checks the script arguments first, then pushes the new
 * object back as the call's result.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The script library "ui" that makes the components and scroll panels a page shows. Images are
 * given by resource path or by record-store name.
 */
public final class ComponentFactory extends LibFunction {
    /**
     * The order matters: invoke's switch cases 0 to 9 follow these positions, and the last name,
     * createScrollPanel, falls to the default branch.
     */
    private static final String[] NAMES = { "createImageText", "createImageView", "createLabel", "createImageLabel",
            "createImageToggle", "createTextInput", "createBorderedInput", "createChoice", "createImageChoice",
            "createProgressBar", "createScrollPanel" };

    /** Gives a page's Context the "ui" library. */
    public void install(Context context) {
        createLibrary(context, "ui", NAMES, getClass());
    }

    public int invoke(Arguments args, int count) {
        Context context = this.context;
        switch (getMethodIndex()) {
        case 0:
            return push(args, ComponentBridge.createImageText(context, checkInt(args, 0), getString(args, 1)));
        case 1:
            return push(args, ComponentBridge.createImageView(context, image(args, 0)));
        case 2:
            return push(args, ComponentBridge.createLabel(context, checkInt(args, 0), getString(args, 1)));
        case 3:
            return push(args, ComponentBridge.createImageLabel(context, image(args, 0)));
        case 4:
            return push(args, ComponentBridge.createImageToggle(context, image(args, 0), image(args, 1)));
        case 5:
            return push(args, ComponentBridge.createTextInput(context, checkInt(args, 0), checkInt(args, 1)));
        case 6:
            return push(args, ComponentBridge.createBorderedInput(context, checkInt(args, 0), checkInt(args, 1),
                    checkInt(args, 2), checkInt(args, 3)));
        case 7: {
            // Argument 2 is a script list read from key 1 up to its size, because Lua lists are
            // 1-based; a missing element becomes the text "null".
            ScriptObject list = getObjectArg(args, 1);
            String[] strings = new String[list.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = String.valueOf(list.get(Context.of(i + 1)));
            }
            return push(args, ComponentBridge.createChoice(context, checkInt(args, 0), strings));
        }
        case 8: {
            ScriptObject list = getObjectArg(args, 1);
            Image[] images = new Image[list.size()];
            for (int i = 0; i < images.length; i++) {
                // Unlike image(), this stores each entry as UIUtil.toImage returns it, without a
                // null check.
                images[i] = UIUtil.toImage(list.get(Context.of(i + 1)));
            }
            // createImageChoice shares the createChoice factory; the array type selects the image
            // variant.
            return push(args, ComponentBridge.createChoice(context, checkInt(args, 0), images));
        }
        case 9:
            return push(args, ComponentBridge.createProgressBar(context, checkInt(args, 0), checkInt(args, 1)));
        default:
            // A scroll panel takes either three or five integers, and any other count is rejected
            // through check.
            check(count == 3 || count == 5, "Number of Arguments Error.");
            if (count == 3) {
                return push(args, ComponentNatives.create(context, checkInt(args, 0), checkInt(args, 1), checkInt(args, 2)));
            }
            return push(args, ComponentNatives.create(context, checkInt(args, 0), checkInt(args, 1), checkInt(args, 2),
                    checkInt(args, 3), checkInt(args, 4)));
        }
    }

    /**
     * Resolves the argument at index to an image through UIUtil.toImage and rejects a null result,
     * naming the argument's value in the message.
     */
    private static Image image(Arguments args, int index) {
        Image image = UIUtil.toImage(getArgument(args, index));
        check(image != null, "Image not found: " + getArgument(args, index));
        return image;
    }
}
