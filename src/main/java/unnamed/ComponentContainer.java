/*
 * Paints its Container2 children in vector order, each in its own coordinate space, skipping any
 * child whose width is not positive, and reports itself as never selectable.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ComponentContainer extends Container2 {

  private Vector children; 
  
  public final boolean isSelectable() {
    return false;
  }

  public ComponentContainer() {
    children= new Vector();
  }
 
  public void paint(Graphics g) {
    Container2 child;
    for (int index = 0; index < children.size(); ++index) {
      child = (Container2)children.elementAt(index);
      if (child.getWidth() > 0) {
        int tx = child.x;
        int ty = child.y;
        // Translating by the child's position lets the child draw from its own origin, and the
        // reverse translate restores the origin before the next child is painted.
        g.translate(tx,ty);
        child.paint(g);
        g.translate(-tx,-ty);
      }
    }
  }
  
}
