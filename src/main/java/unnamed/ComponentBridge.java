/*
 * Lets scripts create native UI components and call methods on them. Each factory builds a
 * component, wraps it in a ScriptHandler with the script context, and makes a script object that
 * carries the shared methodNames, then attaches that object back to the handler. When a script
 * calls one of those names, invoke gets the ScriptHandler as the instance and switches on the
 * method index. Getters push a value from handler.host onto args, and setters read their argument
 * with the check helpers, write it to the host and return 0. The handler's fontObjects map links
 * each native Font to the script object it came from, so a font set from a script can be read back
 * as that same object.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Exposes native UI components to scripts. Each factory returns a ScriptObject whose methods are
 * the names in methodNames, all served by invoke on the wrapped component.
 */
public final class ComponentBridge extends LibFunction
{
	/**
	 * Every factory passes this one array, so every component kind exposes all 46 names whatever
	 * its host type. That includes names whose cases only accept a TextField or OptionChooser
	 * host.
	 */
	private static String[] methodNames;
	
	public static ScriptObject createImageText(Context context, int fixedWidth, String content)
	{
		// Builds a Label of the given fixed width holding the text.
		Label label = new Label(fixedWidth);
		// The text is set before the label is wrapped, so the script object never sees the label
		// without its content.
		label.setText(content);
		ScriptHandler handler = new ScriptHandler(label, context);
		// Every factory follows the same order: build the component, wrap it in a ScriptHandler,
		// make its script object with the shared methodNames, then attach the returned object to the
		// handler.
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	public static ScriptObject createImageView(Context context, Image image)
	{
		// This label is built from the image alone and is given no text.
		Label label = new Label(image);
		ScriptHandler handler = new ScriptHandler(label, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	public static ScriptObject createLabel(Context context, int width, String content)
	{
		// Builds a Button from a width and a text.
		Button button = new Button(width, content);
		ScriptHandler handler = new ScriptHandler(button, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	public static ScriptObject createImageLabel(Context context, Image image)
	{
		Button button = new Button(image);
		ScriptHandler handler = new ScriptHandler(button, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	public static ScriptObject createImageToggle(Context context, Image defaultImage, Image checkedImage)
	{
		Button button = new Button(defaultImage);
		// The checked image goes straight into the button's secondImage field after construction,
		// because the Button constructor used here takes only one image.
		button.secondImage = checkedImage;
		ScriptHandler handler = new ScriptHandler(button, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	public static ScriptObject createTextInput(Context context, int width, int height)
	{
		TextField input = new TextField(width, height);
		ScriptHandler handler = new ScriptHandler(input, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		// Only the two text-input factories link the component back to its handler through owner.
		// This happens after attach, so the handler already holds its script object.
		input.owner = handler;
		
		return object;
	}
	
	public static ScriptObject createBorderedInput(Context context, int width, int height, int maxSize, int constraints)
	{
		// maxSize and constraints are passed to TextField unchanged and are not checked here.
		TextField input = new TextField(width, height, maxSize, constraints);
		ScriptHandler handler = new ScriptHandler(input, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		input.owner = handler;
		
		return object;
	}
	
	/**
	 * Java picks between the two createChoice overloads by the array's static type, Image[] or
	 * String[]. Both give an OptionChooser host, which setContentIndex and getCurrentChoice need.
	 */
	public static ScriptObject createChoice(Context context, int width, Image[] contentImages)
	{
		OptionChooser choice = new OptionChooser(width, contentImages);
		ScriptHandler handler = new ScriptHandler(choice, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	public static ScriptObject createChoice(Context context, int width, String[] contentStrings)
	{
		OptionChooser choice = new OptionChooser(width, contentStrings);
		ScriptHandler handler = new ScriptHandler(choice, context);
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	public static ScriptObject createProgressBar(Context context, int length, int value)
	{
		ProgressComponent progress = new ProgressComponent(length, value);
		ScriptHandler handler = new ScriptHandler(progress, context);
		// The handler is set before createObject, so it is in place by the time the script object
		// exists.
		progress.handler = handler;
		ScriptObject object = createObject(context, handler, methodNames, ComponentBridge.class);
		handler.attach(object);
		
		return object;
	}
	
	/**
	 * Returns 0 from setters and from any index outside 0..45. Getters return whatever pushInt or
	 * push returns after placing the value on args. Every case casts target to ScriptHandler,
	 * which is why the check must come first.
	 */
	public final int invoke(final Arguments args, final int count)
	{
		Object target = getInstance();
		check(target instanceof ScriptHandler);
		
		ScriptHandler handler;
		
		switch (getMethodIndex()) {
		case 0:// getWidth
			handler = (ScriptHandler) target;
			// Width and height come from host methods, but x and y are read and written as plain
			// fields on the host.
			return pushInt(args, handler.host.getWidth());
		case 1:// getHeight
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getHeight());
		case 2:// getX
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.x);
		case 3:{// setX
			handler = (ScriptHandler) target;
			// Setters need exactly one argument. For example setX(10) stores 10 in host.x, while
			// setX() or setX(1, 2) fails the check before anything changes.
			check(count == 1, "Number of Arguments Error.");
			int x = checkInt(args, 0);
			handler.host.x = x;
			return 0;
		}
		case 4:// getY
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.y);
		case 5:{// setY
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int y = checkInt(args, 0);
			handler.host.y = y;
			return 0;
		}
		case 6:// isVisible
			handler = (ScriptHandler) target;
			return push(args, handler.host.isVisible());
		case 7:{// setVisible
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			boolean visible = checkBoolean(args, 0);
			handler.host.setVisible(visible);
			return 0;
		}
		case 8:// isEnable
			handler = (ScriptHandler) target;
			return push(args, 
					handler.host.isEnabled());
		case 9:{// setEnable
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			boolean enable = checkBoolean(args, 0);
			handler.host.setEnabled(enable);
			return 0;
		}
		case 10:{// setKeyListener
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			Object listener = getArgument(args, 0);
			check(listener instanceof ScriptFunction, "KeyListener has to be a function");
			ScriptFunction function = (ScriptFunction) listener;
			// Each call wraps the script function in a new adapter that also holds args, and hands
			// that adapter to the host.
			KeyListenerAdapter adapter = new KeyListenerAdapter(args, function);
			handler.host.setKeyListener(adapter);
			return 0;
		}
		case 11:{// setActionListener
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			Object listener = getArgument(args, 0);
			check(listener instanceof ScriptFunction, "KeyListener has to be a function");
			ScriptFunction function = (ScriptFunction) listener;
			ActionListenerAdapter adapter = new ActionListenerAdapter(args, function);
			handler.host.setActionListener(adapter);
			return 0;
		}
		case 12:{// setHgap
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int gap = checkInt(args, 0);
			handler.host.setHgap(gap);
			return 0;
		}
		case 13:{// setVgap
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int gap = checkInt(args, 0);
			handler.host.setVgap(gap);
			return 0;
		}
		case 14:// getHgap
			handler = (ScriptHandler) target;
			return pushInt(args, 
					handler.host.getHgap());
		case 15:// getVgap
			handler = (ScriptHandler) target;
			return pushInt(args, 
					handler.host.getVgap());
		case 16:{// setAnchor
			handler = (ScriptHandler) target;
			int alignment = checkInt(args, 0);
			handler.host.setAnchor(alignment);
			return 0;
		}
		case 17:{// setContentFont
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			ScriptObject scriptObject = getObjectArg(args, 0);
			// The script passes a font object, not a Font, so the native Font is read from its
			// "__native_instance" property. An object without a Font there fails the check.
			Object nativeInstance = scriptObject.get("__native_instance");
			check(nativeInstance instanceof Font, "the argument has to be a Font");
			Font font = (Font) nativeInstance;
			handler.host.setContentFont(font);
			// The map is created on the first font set, so a host that never got a font keeps
			// fontObjects null and getContentFont returns null for it.
			if (handler.fontObjects == null) {
				handler.fontObjects = new Hashtable<Font, ScriptObject>();
			}
			// Keyed by the native Font, so passing a second script object for an equal Font
			// replaces the first. getContentFont then returns the one set last.
			handler.fontObjects.put(font, scriptObject);
			return 0;
		}
		case 18:{// setForeGroundColor
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int color = checkInt(args, 0);
			handler.host.setTextColor(color);
			return 0;
		}
		case 19:{// setBackGroundColor
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int color = checkInt(args, 0);
			handler.host.setBackgroundColor(color);
			return 0;
		}
		case 20:{// setFocusedForeGroundColor
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int color = checkInt(args, 0);
			handler.host.setFocusedForeGroundColor(color);
			return 0;
		}
		case 21:{// setFocusedBackGroundColor
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int color = checkInt(args, 0);
			handler.host.setFocusColor(color);
			return 0;
		}
		case 22:{// setBorderColor
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int color = checkInt(args, 0);
			handler.host.setBorderColor(color);
			return 0;
		}
		case 23:{// setBorderSize
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int size = checkInt(args, 0);
			handler.host.setBorderSize(size);
			return 0;
		}
		case 24:{// setMarginSize
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int size = checkInt(args, 0);
			handler.host.setMarginSize(size);
			return 0;
		}
		case 25:{// setPaddingSize
			handler = (ScriptHandler) target;
			check(count == 1, "Number of Arguments Error.");
			int size = checkInt(args, 0);
			handler.host.setPaddingSize(size);
			return 0;
		}
		case 26:// getContentFont
			handler = (ScriptHandler) target;
			Font contentFont = handler.host.getContentFont();
			// Pushes null when no font was ever set through a script, or when the host's current
			// font is not a key in the map.
			return push(args, handler.fontObjects != null ? (ScriptObject) handler.fontObjects.get(contentFont) : null);
		case 27:// getForeGroundColor
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getTextColor());
		case 28:// getBackGroundColor
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getBackgroundColor());
		case 29:// getFocusedForeGroundColor
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getFocusedForeGroundColor());
		case 30:// getFocusedBackGroundColor
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getFocusColor());
		case 31:// getBorderColor
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getBorderColor());
		case 32:// getBorderSize
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getBorderSize());
		case 33:// getMarginSize
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getMarginSize());
		case 34:// getPaddingSize
			handler = (ScriptHandler) target;
			return pushInt(args, handler.host.getPaddingSize());
		case 35:{// getInputedText
			handler = (ScriptHandler) target;
			// Only TextField hosts have text to return; others fail the check.
			check(handler.host instanceof TextField,
					"Incorrect INSTRUCTION: getInputedText called.");
			// Returns the text field's current text as getText gives it.
			return push(args, ((TextField) handler.host).getText());
		}
		case 36:{// setContent
			handler = (ScriptHandler) target;
			check(handler.host instanceof TextField,
					"Incorrect INSTRUCTION: getInputedText called.");
			String content;
			// When optString yields null for argument 0, the text is left as it was and the call
			// still returns 0.
			if ((content = optString(args, 0)) != null) {
				((TextField) handler.host).setText(content);
			}
			return 0;
		}
		case 37:{// setFillBGcolor
			handler = (ScriptHandler) target;
			boolean fillBGcolor = checkBoolean(args, 0);
			// The flag is passed to setFilled, and getFillBGColor reads it back through isFilled.
			handler.host.setFilled(fillBGcolor);
			return 0;
		}
		case 38:// getFillBGColor
			handler = (ScriptHandler) target;
			return push(args, 
					handler.host.isFilled());
		case 39:{// setFillFocusedBGcolor
			handler = (ScriptHandler) target;
			boolean fillFocusedBGcolor = checkBoolean(args, 0);
			handler.host.setFocusable(fillFocusedBGcolor);
			return 0;
		}
		case 40:// getFillFocusedBGColor
			handler = (ScriptHandler) target;
			return push(args, 
					handler.host.isFocusable());
		case 41:{// setContentIndex
			handler = (ScriptHandler) target;
			int selectedIndex = checkInt(args, 0);
			((OptionChooser) handler.host).setSelectedIndex(selectedIndex);
			return 0;
		}
		case 42:// getID
			handler = (ScriptHandler) target;
			return push(args, handler.host.getId());
		case 43:// getCurrentChoice
			handler = (ScriptHandler) target;
			int selected = ((OptionChooser) handler.host).selected;
			// Pushes the entry of items at the chooser's selected index, as the chooser stores it.
			return push(args, ((OptionChooser) handler.host).items[selected]);
		case 44: {// sendClickEvent
			handler = (ScriptHandler) target;
			Component2 component = handler.host;
			// The component is passed as both the source and the target, first with 0 and then
			// with 1, always in that order.
			component.accept(component, 0);
			component.accept(component, 1);
			return 0;
		}
		case 45:{// setFixedSize
			handler = (ScriptHandler) target;
			boolean fixed = checkBoolean(args, 0);
			Component2 component = handler.host;
			// Only Label has fixedSize; on other hosts the call does nothing and still
			// returns 0.
			if (component instanceof Label) {
				((Label) component).fixedSize = fixed;
			}
			return 0;
		}
		}
		
		// Reached only when the method index matches no case.
		return 0;
	}
	
	static {
		// Position in this array is the dispatch index that invoke switches on: "getWidth"
		// is 0 and "setFixedSize" is 45. Inserting, removing or reordering a name shifts every
		// later case, so the array and the switch must change together.
		methodNames = new String[] {"getWidth", "getHeight", "getX", "setX", "getY", "setY"
				, "isVisible", "setVisible", "isEnable", "setEnable", "setKeyListener"
				, "setActionListener", "setHgap", "setVgap", "getHgap", "getVgap"
				, "setAnchor", "setContentFont", "setForeGroundColor", "setBackGroundColor"
				, "setFocusedForeGroundColor", "setFocusedBackGroundColor"
				, "setBorderColor", "setBorderSize", "setMarginSize", "setPaddingSize"
				, "getContentFont", "getForeGroundColor", "getBackGroundColor"
				, "getFocusedForeGroundColor", "getFocusedBackGroundColor"
				, "getBorderColor", "getBorderSize", "getMarginSize", "getPaddingSize"
				, "getInputedText", "setContent", "setFillBGcolor", "getFillBGColor"
				, "setFillFocusedBGcolor", "getFillFocusedBGColor", "setContentIndex"
				, "getID", "getCurrentChoice", "sendClickEvent", "setFixedSize"
		};
	}
		
}
