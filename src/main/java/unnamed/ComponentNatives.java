package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Script bindings for the scroll panel component.
 */
public final class ComponentNatives extends NativeClass {
  /**
   * Holds NativeClass.METHOD_NAMES followed by this class's own names, in that order. It is filled
   * once in the static block.
   */
  private static final String[] methodNames;
  
  
  /**
   * Same as the six-argument create but without height or bar width. The scroll bar mode is set to
   * 1 here too.
   */
  public static ScriptObject create(Context ctx, int x, int y, int width) {
    ScrollPanelComponent comp = new ScrollPanelComponent(ctx, ctx.arguments, (int) x, (int) y,
        (int) width);
    comp.setScrollBarMode(1);
    ScriptObject myobj = LibFunction.createObject(ctx, comp, methodNames,
        new ComponentNatives().getClass());
    // The component must exist before createObject can wrap it. The script object is then handed
    // back so each side can reach the other.
    comp.setScriptObject(myobj);
    return myobj;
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
    ScrollPanelComponent comp = new ScrollPanelComponent(ctx, ctx.arguments, (int) x, (int) y,
        (int) width, (int) height, (int) barWidth);
    comp.setScrollBarMode(1);
    ScriptObject myobj = LibFunction.createObject(ctx, comp, methodNames,
        new ComponentNatives().getClass());
    comp.setScriptObject(myobj);
    return myobj;
  }
  
  /**
   * Case labels are the position in myMethodNames plus 16; setScrollBar at position 25 is case 41.
   * Inserting or reordering a name shifts every later case. Indices with no case here go to
   * super.invoke.
   */
  public int invoke(Arguments args, int argCount) {
    Object ths = getInstance();
    // Checked before any cast below, so a foreign native object fails here and never with a
    // ClassCastException.
    check(ths instanceof ScrollPanelComponent);
    int idx = getMethodIndex();
    switch (idx) {
    case 16: { // addComponent(component)
      ScrollPanelComponent c = (ScrollPanelComponent)ths;
      {
        LibFunction.check(argCount >= 1,"Number of Arguments Error.");
        ScriptObject cobj = LibFunction.getObjectArg(args,0);
        // handlerMap is created on the first add. componentMap is used without a null check.
        if (c.handlerMap == null) {
          c.handlerMap = new Hashtable();
        }
        // The argument's __native_instance must be a ScriptHandler. Its host is the Component key
        // under which getFocusedComponent and getComponentByID find the script object again.
        ScriptHandler hndl = (ScriptHandler)cobj.get("__native_instance");
        c.componentMap.put(hndl.host,cobj);
        c.panel.addItem(hndl.host);
        c.handlerMap.put(hndl,cobj);
      }
      return 0;
    }
    
    case 17: { // removeComonent(component)
      ScrollPanelComponent c = (ScrollPanelComponent)ths;
      {
        LibFunction.check(argCount >= 1,"Number of Arguments Error.");
        ScriptObject cobj = LibFunction.getObjectArg(args,0);
        ScriptHandler hndl = (ScriptHandler)cobj.get("__native_instance");
        c.componentMap.remove(hndl.host);
        // The item is removed from panel.content, not panel.
        c.panel.content.removeItem(hndl.host);
        // Native-side cleanup runs only once handlerMap exists, that is after at least one
        // addComponent on this panel.
        if (c.handlerMap != null) {
         c.handlerMap.remove(hndl);
          // With __native_instance cleared, the same script object cannot be passed to
          // addComponent or removeComonent again.
          cobj.put("__native_instance",null);
          c.owner.getObjectTable().put(hndl,null);
          c.owner.getObjectTable().put(cobj,null);  
        }
      }
      return 0;
    }
    
    case 18: { // removeAllComponents
      ScrollPanelComponent c;
      (c=(ScrollPanelComponent)ths).removeAllItems();
      return 0;
    }

    case 19: { // update
      ScrollPanelComponent c = (ScrollPanelComponent)ths;
      // The layout runs first, so the visibility test uses current item positions.
      c.panel.layoutItems();
      // vOffset goes back to 0 only when the focused item is visible and resetScroll returns
      // false.
      int existing = c.panel.getFocusIndex();
      if (c.panel.isItemVisible(existing) && !c.panel.resetScroll())
        c.panel.vOffset = 0;
      return 0;
    }
    
    case 20: { // extendScorllHeight
      ScrollPanelComponent c = (ScrollPanelComponent)ths;
      {
        int x;
        
        // Exactly one argument is required here, while most setters accept one or more.
        LibFunction.check(argCount == 1,"Number of Arguments Error.");
        x = LibFunction.checkInt(args,0);
        c.panel.addRange((int)x);
        return 0;
      }
    }
    
    case 21: { //setScrollBarOffset
      ScrollPanelComponent c =(ScrollPanelComponent)ths;
      {
        int x,y;
        LibFunction.check(argCount == 2,"Number of Arguments Error.");
        x = LibFunction.checkInt(args,0);
        y = LibFunction.checkInt(args,1);
        c.panel.setTranslation((int)x,(int)y);
        return 0;
      }
    }
    
    case 22: {// function getBarWidth: Integer
      ScrollPanelComponent c = (ScrollPanelComponent)ths;
      {
        // Scripts get 0 when the panel has no scroll bar.
        if (c.panel.scrollbar != null)
          return LibFunction.pushInt(args,c.panel.scrollbar.getWidth());
        else {
          return LibFunction.pushInt(args,0);
        }
      }

    }
    
    case 23: {// setBGColor(color)
      ScrollPanelComponent d = (ScrollPanelComponent)ths;
      {
        int c;
        LibFunction.check(argCount >= 1, "Number of Arguments Error.");
        c = LibFunction.checkInt(args,0);
        d.panel.backgroundColor = c;
        return 0;
      }
    }
    
    case 24: { // function setFillBGColor(t:Boolean)
      ScrollPanelComponent d = (ScrollPanelComponent)ths;
      {
        boolean t;
        LibFunction.check(argCount >= 1, "Number of Arguments Error.");
        t = LibFunction.checkBoolean(args,0);
        d.panel.opaque = t;
        return 0;
      }
    }
    
    case 25: // setLayout(layout)
    {
      ScrollPanelComponent d = (ScrollPanelComponent)ths;
      {
        ScriptObject layoutManagerSO;
        LayoutWrapper sf;
        ComponentLayout wf;
        LibFunction.check(argCount>=1,"Number of Arguments Error.");
        layoutManagerSO = LibFunction.getObjectArg(args,0);
        sf = (LayoutWrapper)layoutManagerSO.get("__native_instance");
        wf = sf.getLayout();
        d.panel.setLayout(wf);
        return 0;
      }
    }

    case 26: // getLayout
    {
      ScrollPanelComponent d = (ScrollPanelComponent)ths;
      {
        return LibFunction.push(args, ScriptWrapper.wrap(d.owner,new LayoutWrapper(d.panel.content.getLayout())));
      }
    }
    
    case 27: { // getComponentsCount
      ScrollPanelComponent d = (ScrollPanelComponent)ths;
      {
        return LibFunction.pushInt(args,d.panel.content.count());
      }
    }
    
    case 28: { // paintAllComponents(o)
      ScrollPanelComponent d = (ScrollPanelComponent)ths;
      {
        Object method;
        LibFunction.check(argCount >=1,"Graphics, boolClip");
        ScriptObject sm = LibFunction.getObjectArg(args,0);
        Graphics g = null;
        boolean clip = false;
        method = sm.get("__native_instance");
        // Accepts a GraphicsHolder, a raw Graphics, or any value the runtime can convert. The type
        // is checked only after unwrapping.
        if (method instanceof GraphicsHolder)
          method = ((GraphicsHolder)method).graphics;
        else if (!(method instanceof Graphics))
          method = args.getRuntime().toNative(method);
            
        LibFunction.check(method instanceof Graphics,"First parameter has to be a Graphic context");
        g = (Graphics)method;

        // The second argument is optional and clip defaults to false. When set, the clip is placed
        // at the origin at content size and replaces any clip already on g.
        if (argCount > 1)
          clip = LibFunction.checkBoolean(args,1);
        if (clip)
          g.setClip(0,0,d.panel.content.getWidth(),d.panel.content.getHeight());
        d.panel.paintContent(g);
        return 0;
      }
    }
    
    case 29: { // getScrollHeight
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        // Returns the current vOffset, not a height.
        return LibFunction.pushInt(args,comp.panel.vOffset);
      }
    }
    
    case 30: { // getTotalScrollHeight
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        return LibFunction.pushInt(args,comp.panel.getScrollRange());
      }
    }
    
    case 31: { // getFocusedComponent
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        Component c = comp.panel.content.getFocusedItem();
        // The result is whatever componentMap holds for the focused item. Items not added through
        // addComponent have no entry.
        return LibFunction.push(args,
            (ScriptObject)comp.componentMap.get(c));
      }
    }
    
    case 32: { // getComponentByID(name)
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        String id;
        // Argument count is not checked before reading index 0, unlike the other setters.
        id = LibFunction.getString(args,0);
        Component target = comp.panel.findItem(id);
        return LibFunction.push(args, (ScriptObject)comp.componentMap.get(target));
      }
    }
    
    case 35: { // setAutoScrollBar(boolean)
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      comp.panel.scrollbarEnabled = LibFunction.checkBoolean(args,0);
      return 0;
    }
    
    case 36: { // setCurrentComp(Object)
      // This method sets the currently focused component
      
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        Object obj;
        obj = LibFunction.getObjectArg(args,0);
        ScriptHandler hndl = (ScriptHandler)((ScriptObject)obj).get(
            "__native_instance");
        Component2 c = hndl.host;
        int focusIndex = comp.panel.indexOfItem(c);
        comp.panel.setFocusIndex(focusIndex);
      }
      return 0;
    }
    
    case 37: { // setCurrentCompID(id)
      // This method sets the currently focused component
      
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        String ID;
        ID = LibFunction.getString(args,0);
        Component2 c = comp.panel.findItem(ID);
        comp.panel.setFocusIndex(comp.panel.indexOfItem(c));
      }
      return 0;
    }
    
    case 38: { // getCurrentIndex()
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        return LibFunction.pushInt(args,comp.panel.content.getFocusIndex());
        
      }

    }
    
    case 39: { // setCurrentIndex(int)
      ScrollPanelComponent comp = (ScrollPanelComponent)ths;
      {
        int index;
        index = (int)LibFunction.checkInt(args,0);
        comp.panel.setFocusIndex(index);
      }
      return 0;
    }
    
    // The value given to setAnchor is stored as panel.scrollAmount.
    case 40: { // setAnchor(int)
      ScrollPanelComponent ths2 = (ScrollPanelComponent)ths;
      {
        int scrollAmount;
        scrollAmount = (int)LibFunction.checkInt(args,0);
        ths2.panel.scrollAmount = scrollAmount;
        return 0;
      }
    }
    
    // Cases 33 and 34 come after 40 in the source; switch order has no effect on dispatch.
    case 33: { // enableScrollBar(mode)
      ((ScrollPanelComponent)ths).setScrollBarMode(LibFunction.checkInt(args,0));
      return 0;
    }
    
    case 34: { // disableScrollBar
      ScrollPanelComponent ths2 = (ScrollPanelComponent)ths;
      ths2.panel.detachScrollbar();
      return 0;
    }
    
    case 41: // setScrollBar(top, bottom, center, fill)
    {
      ScrollPanelComponent d = (ScrollPanelComponent)ths;
      {
        Object absObj, fillerObj, srcAreaObj, destAreaObj;
        Image absImage = null, fillerImage = null, srcAreaImage = null, destAreaImage = null;
        
        absObj = LibFunction.getArgument(args,0);
        fillerObj  = LibFunction.getArgument(args,1);
        srcAreaObj = LibFunction.getArgument(args,2);
        destAreaObj = LibFunction.getArgument(args,3);
        
        // All four arguments are converted even when there is no scroll bar to receive them.
        absImage = UIUtil.toImage(absObj);
        fillerImage = UIUtil.toImage(fillerObj);
        srcAreaImage = UIUtil.toImage(srcAreaObj);
        destAreaImage = UIUtil.toImage(destAreaObj);
          
        // Arguments are assigned in the order top, bottom, center, fill. updateImages runs only
        // after all four are set.
        if (d.panel.scrollbar != null) {
          d.panel.scrollbar.barTop = absImage;
          d.panel.scrollbar.barBottom = fillerImage;
          d.panel.scrollbar.barCenter = srcAreaImage;
          d.panel.scrollbar.barFill = destAreaImage;
          d.panel.scrollbar.updateLayout();
        }
        return 0;
      }
    }
    }
    return super.invoke(args, argCount);
  }
  
  static {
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
    
    // Base names come first so inherited methods keep their indices, and this class's names
    // follow.
    String[] baseMethodNames = NativeClass.METHOD_NAMES;
    
    methodNames =  new
      String[baseMethodNames.length+myMethodNames.length];
    System.arraycopy(baseMethodNames, 0, methodNames, 0,
        baseMethodNames.length);
    System.arraycopy(myMethodNames, 0, methodNames,
        baseMethodNames.length, myMethodNames.length);
  }
}
