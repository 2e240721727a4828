/*
 * Exposes a ScrollPanelComponent to scripts: each create overload builds the component, sets
 * scrollbar mode 1, wraps it in a ScriptObject carrying the combined method-name table, and stores
 * that object back on the component. Script calls arrive in invoke, which checks that the bound
 * instance is a ScrollPanelComponent and dispatches on the method index to act on its panel, its
 * content and the maps linking native components to their script objects. Indices without a case
 * here go to NativeClass.invoke. Each case number is 16 more than the name's position in the local
 * name list.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Script bindings for the scroll panel component.
 */
public final class ComponentNatives extends NativeClass {
  /**
   * Base-class names followed by this class's names, built once in the static block and handed to
   * LibFunction.createObject so scripts can call them by name.
   */
  private static final String[] methodNames;
  
  
  /**
   * Overload without height or bar width; otherwise wired the same way as the six-argument
   * version.
   */
  public static ScriptObject create(Context ctx, int x, int y, int width) {
    ScrollPanelComponent comp = new ScrollPanelComponent(ctx, ctx.arguments, x, y,
        width);
    // Mode 1 is only the starting mode; enableScrollBar can change it later.
    comp.setScrollBarMode(1);
    ScriptObject object = LibFunction.createObject(ctx, comp, methodNames,
        ComponentNatives.class);
    // Stores the script object on the component so the component can reach its own script object.
    comp.setScriptObject(object);
    return object;
  }
  
  /**
   * Create a new scroll panel component and return
   * its script object.
   * 
   * Following methods are available, among others:
   *  addComponent(component)
   *  removeComonent(component)
   *  removeAllComponents()
   */
  public static ScriptObject create(Context ctx, int x, int y, int width,
      int height, int barWidth) {
    ScrollPanelComponent comp = new ScrollPanelComponent(ctx, ctx.arguments, x, y,
        width, height, barWidth);
    comp.setScrollBarMode(1);
    ScriptObject object = LibFunction.createObject(ctx, comp, methodNames,
        ComponentNatives.class);
    comp.setScriptObject(object);
    return object;
  }
  
  /**
   * Each case returns 0 when it pushes nothing, or the result of a LibFunction push call when it
   * returns a value to the script.
   */
  public int invoke(Arguments args, int argCount) {
    Object instance = getInstance();
    check(instance instanceof ScrollPanelComponent);
    switch (getMethodIndex()) {
    case 16: { // addComponent(component)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        LibFunction.check(argCount >= 1,"Number of Arguments Error.");
        ScriptObject componentObject = LibFunction.getObjectArg(args,0);
        // handlerMap is created lazily on the first add, which is why removal checks it for null
        // first.
        if (comp.handlerMap == null) {
          comp.handlerMap = new Hashtable();
        }
        // The script object's "__native_instance" entry must be a ScriptHandler; its host is the
        // native component, and componentMap lets lookups such as getFocusedComponent turn that
        // host back into the script object.
        ScriptHandler handler = (ScriptHandler)componentObject.get("__native_instance");
        comp.componentMap.put(handler.host,componentObject);
        comp.panel.addItem(handler.host);
        // handlerMap keeps the handler-to-script-object link that removal later clears.
        comp.handlerMap.put(handler,componentObject);
      }
      return 0;
    }
    
    case 17: { // removeComonent(component)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        LibFunction.check(argCount >= 1,"Number of Arguments Error.");
        ScriptObject componentObject = LibFunction.getObjectArg(args,0);
        ScriptHandler handler = (ScriptHandler)componentObject.get("__native_instance");
        comp.componentMap.remove(handler.host);
        // The item is removed through panel.content, while adding went through panel.addItem.
        comp.panel.content.removeItem(handler.host);
        // Only when handlerMap exists are the script object's native link and both owner
        // object-table entries set to null.
        if (comp.handlerMap != null) {
         comp.handlerMap.remove(handler);
          componentObject.put("__native_instance",null);
          comp.owner.getObjectTable().put(handler,null);
          comp.owner.getObjectTable().put(componentObject,null);  
        }
      }
      return 0;
    }
    
    case 18: { // removeAllComponents
      ((ScrollPanelComponent)instance).removeAllItems();
      return 0;
    }

    case 19: { // update
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      comp.panel.layoutItems();
      // After relayout, the scroll offset is forced to 0 only when the first focusable item is
      // visible and resetScroll returns false.
      int firstFocusable = comp.panel.firstFocusableIndex();
      if (comp.panel.isItemVisible(firstFocusable) && !comp.panel.resetScroll())
        comp.panel.vOffset = 0;
      return 0;
    }
    
    case 20: { // extendScorllHeight
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        int height;
        
        // Requires exactly one argument; the value is passed to addRange on the panel.
        LibFunction.check(argCount == 1,"Number of Arguments Error.");
        height = LibFunction.checkInt(args,0);
        comp.panel.addRange(height);
        return 0;
      }
    }
    
    case 21: { //setScrollBarOffset
      ScrollPanelComponent comp =(ScrollPanelComponent)instance;
      {
        int x,y;
        // Requires exactly two integer arguments, which become the panel's translation.
        LibFunction.check(argCount == 2,"Number of Arguments Error.");
        x = LibFunction.checkInt(args,0);
        y = LibFunction.checkInt(args,1);
        comp.panel.setTranslation(x,y);
        return 0;
      }
    }
    
    case 22: {// function getBarWidth: Integer
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        // With no scrollbar attached, 0 is pushed instead of a width.
        if (comp.panel.scrollbar != null)
          return LibFunction.pushInt(args,comp.panel.scrollbar.getWidth());
        else {
          return LibFunction.pushInt(args,0);
        }
      }

    }
    
    case 23: {// setBGColor(color)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        int color;
        LibFunction.check(argCount >= 1, "Number of Arguments Error.");
        color = LibFunction.checkInt(args,0);
        comp.panel.backgroundColor = color;
        return 0;
      }
    }
    
    case 24: { // function setFillBGColor(t:Boolean)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        boolean filled;
        LibFunction.check(argCount >= 1, "Number of Arguments Error.");
        filled = LibFunction.checkBoolean(args,0);
        comp.panel.opaque = filled;
        return 0;
      }
    }
    
    case 25: // setLayout(layout)
    {
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        ScriptObject layoutObject;
        LayoutWrapper layoutWrapper;
        ComponentLayout layout;
        LibFunction.check(argCount>=1,"Number of Arguments Error.");
        layoutObject = LibFunction.getObjectArg(args,0);
        // The argument's "__native_instance" must be a LayoutWrapper; any other type fails at the
        // cast.
        layoutWrapper = (LayoutWrapper)layoutObject.get("__native_instance");
        layout = layoutWrapper.getLayout();
        comp.panel.setLayout(layout);
        return 0;
      }
    }

    case 26: // getLayout
    {
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        // Builds a new LayoutWrapper around the content's current layout on every call and wraps
        // it for the owner.
        return LibFunction.push(args, ScriptWrapper.wrap(comp.owner,new LayoutWrapper(comp.panel.content.getLayout())));
      }
    }
    
    case 27: { // getComponentsCount
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        return LibFunction.pushInt(args,comp.panel.content.count());
      }
    }
    
    case 28: { // paintAllComponents(o)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        Object nativeGraphics;
        LibFunction.check(argCount >=1,"Graphics, boolClip");
        ScriptObject graphicsObject = LibFunction.getObjectArg(args,0);
        Graphics g = null;
        boolean clip = false;
        // Graphics may arrive as a GraphicsHolder, as a raw Graphics, or as a runtime value that
        // toNative converts; whatever results must be a Graphics or the check fails.
        nativeGraphics = graphicsObject.get("__native_instance");
        if (nativeGraphics instanceof GraphicsHolder)
          nativeGraphics = ((GraphicsHolder)nativeGraphics).graphics;
        else if (!(nativeGraphics instanceof Graphics))
          nativeGraphics = args.getRuntime().toNative(nativeGraphics);
            
        LibFunction.check(nativeGraphics instanceof Graphics,"First parameter has to be a Graphic context");
        g = (Graphics)nativeGraphics;

        // The clip flag is optional and defaults to false; when true, clipping is limited to the
        // content's size at the origin.
        if (argCount > 1)
          clip = LibFunction.checkBoolean(args,1);
        if (clip)
          g.setClip(0,0,comp.panel.content.getWidth(),comp.panel.content.getHeight());
        comp.panel.paintContent(g);
        return 0;
      }
    }
    
    case 29: { // getScrollHeight
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        // Pushes the current vertical offset, not the total range that getTotalScrollHeight
        // returns.
        return LibFunction.pushInt(args,comp.panel.vOffset);
      }
    }
    
    case 30: { // getTotalScrollHeight
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        return LibFunction.pushInt(args,comp.panel.getScrollRange());
      }
    }
    
    case 31: { // getFocusedComponent
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        Component c = comp.panel.content.getFocusedItem();
        // The focused native item is mapped back to its script object; an item never added through
        // addComponent has no entry in componentMap.
        return LibFunction.push(args,
            (ScriptObject)comp.componentMap.get(c));
      }
    }
    
    case 32: { // getComponentByID(name)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        String id;
        id = LibFunction.getString(args,0);
        // findItem searches by ID, and the match is returned as its script object through
        // componentMap.
        Component target = comp.panel.findItem(id);
        return LibFunction.push(args, (ScriptObject)comp.componentMap.get(target));
      }
    }
    
    case 35: { // setAutoScrollBar(boolean)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      // Sets only the panel flag; the scrollbar object itself is not attached or detached here.
      comp.panel.scrollbarEnabled = LibFunction.checkBoolean(args,0);
      return 0;
    }
    
    case 36: { // setCurrentComp(Object)
      // This method sets the currently focused component
      
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        ScriptObject obj;
        obj = LibFunction.getObjectArg(args,0);
        ScriptHandler handler = (ScriptHandler)obj.get(
            "__native_instance");
        Component2 c = handler.host;
        // The handler's host is converted to its index in the panel, and focus is set by that
        // index.
        int focusIndex = comp.panel.indexOfItem(c);
        comp.panel.setFocusIndex(focusIndex);
      }
      return 0;
    }
    
    case 37: { // setCurrentCompID(id)
      // This method sets the currently focused component
      
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        String ID;
        ID = LibFunction.getString(args,0);
        Component2 c = comp.panel.findItem(ID);
        // Same as setCurrentComp, but the target is found by ID instead of by script object.
        comp.panel.setFocusIndex(comp.panel.indexOfItem(c));
      }
      return 0;
    }
    
    case 38: { // getCurrentIndex()
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        return LibFunction.pushInt(args,comp.panel.content.getFocusIndex());
        
      }

    }
    
    case 39: { // setCurrentIndex(int)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        int index;
        index = LibFunction.checkInt(args,0);
        // The raw script integer is passed straight to setFocusIndex.
        comp.panel.setFocusIndex(index);
      }
      return 0;
    }
    
    case 40: { // setAnchor(int)
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        int anchor;
        anchor = LibFunction.checkInt(args,0);
        comp.panel.contentAnchor = anchor;
        return 0;
      }
    }
    
    // Case order in the switch does not affect dispatch; 33 and 34 simply sit after 40.
    case 33: { // enableScrollBar(mode)
      ((ScrollPanelComponent)instance).setScrollBarMode(LibFunction.checkInt(args,0));
      return 0;
    }
    
    case 34: { // disableScrollBar
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      // Detaches the scrollbar; enableScrollBar can set a scrollbar mode again later.
      comp.panel.detachScrollbar();
      return 0;
    }
    
    case 41: // setScrollBar(top, bottom, center, fill)
    {
      ScrollPanelComponent comp = (ScrollPanelComponent)instance;
      {
        Object topObj, bottomObj, centerObj, fillObj;
        Image topImage = null, bottomImage = null, centerImage = null, fillImage = null;
        
        topObj = LibFunction.getArgument(args,0);
        bottomObj  = LibFunction.getArgument(args,1);
        centerObj = LibFunction.getArgument(args,2);
        fillObj = LibFunction.getArgument(args,3);
        
        // Each of the four arguments is converted to an Image by UIUtil.toImage before being
        // assigned.
        topImage = UIUtil.toImage(topObj);
        bottomImage = UIUtil.toImage(bottomObj);
        centerImage = UIUtil.toImage(centerObj);
        fillImage = UIUtil.toImage(fillObj);
          
        // With no scrollbar attached, the images are discarded and the call does nothing;
        // otherwise updateLayout makes the bar use the new images.
        if (comp.panel.scrollbar != null) {
          comp.panel.scrollbar.barTop = topImage;
          comp.panel.scrollbar.barBottom = bottomImage;
          comp.panel.scrollbar.barCenter = centerImage;
          comp.panel.scrollbar.barFill = fillImage;
          comp.panel.scrollbar.updateLayout();
        }
        return 0;
      }
    }
    }
    // Indices not handled above, including the base-class methods, go to NativeClass.
    return super.invoke(args, argCount);
  }
  
  static {
    // A name at position i here is dispatched as case 16 + i in invoke; for example, setAnchor at
    // 24 is case 40.
    String[] myMethodNames =  {
        "addComponent", // 0
        "removeComonent", // 1
        "removeAllComponents", // 2
        "update", // 3
        "extendScorllHeight", // 4
        "setScrollBarOffset", // 5
        "getBarWidth", // 6
        "setBGColor", // 7
        "setFillBGColor", // 8
        "setLayout", // 9
        "getLayout", // 10
        "getComponentsCount", // 11
        "paintAllComponents", // 12
        "getScrollHeight", // 13
        "getTotalScrollHeight", // 14
        "getFocusedComponent", // 15
        "getComponentByID", // 16
        "enableScrollBar", // 17
        "disableScrollBar", // 18
        "setAutoScrollBar", // 19
        "setCurrentComp", // 20
        "setCurrentCompID", // 21
        "getCurrentIndex", //22
        "setCurrentIndex", //23
        "setAnchor" , //24
        "setScrollBar" //25
    };
    
    String[] baseMethodNames = NativeClass.METHOD_NAMES;
    
    // Base names come first, so the local names start at offset baseMethodNames.length in the
    // combined table.
    methodNames =  new
      String[baseMethodNames.length+myMethodNames.length];
    System.arraycopy(baseMethodNames, 0, methodNames, 0,
        baseMethodNames.length);
    System.arraycopy(myMethodNames, 0, methodNames,
        baseMethodNames.length, myMethodNames.length);
  }
}
