/*
 * Shows a vertically scrollable window onto an ItemList2 of Component2 items, with vOffset running
 * from 0 at the top down to -maxOffset at the bottom. layoutItems must run after items are added:
 * it lays out the list, derives maxOffset from the lowest item, attaches or drops the scrollbar
 * and resets to the top. Every change of vOffset has to be followed by updateVisibleItems, because
 * painting, the directional nearest-item searches and pointer hit tests all read the visibleItems
 * cache rather than the full list. Key presses move focus to the nearest visible item in that
 * direction, scrolling by scrollStep when none exists, and always finish with updateScrollbar.
 * Pointer events go to the KineticScroller while it is active and otherwise select or forward to
 * the hit item.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends Container2 {

  /**
   * Width left for items: the panel width minus the scrollbar size from the style sheet and one
   * gap pixel.
   */
  private int viewWidth;
  private int viewHeight;
  /**
   * Moved only by scrollLeft and scrollRight, which keep it at zero or above.
   */
  private int hOffset = 0;
  /**
   * Added to an item's layout y to get its y inside the panel, so content scrolled down by 30
   * pixels has vOffset -30.
   */
  public int vOffset = 0;
  /**
   * Bottom edge of the item with the greatest top y, as found by layoutItems.
   */
  private int contentHeight = 0;
  private int focusColor;
  private int scrollStep;
  private boolean focusRectVisible = true;
  /**
   * How far the content can scroll: contentHeight minus panel height, at least 0, plus twice
   * scrollMargin when the focus outline is shown; addRange can enlarge it until the next layout.
   */
  protected int maxOffset;
  public ScrollBar scrollbar;
  public boolean scrollbarEnabled = true;
  private StyleSheet style;
  private boolean visible = true;
  public int backgroundColor = 0xffffff;
  public boolean opaque = true;
  private int scrollbarMode;
  /**
   * Shift applied only while painting the scrollbar; set through setTranslation.
   */
  int translateX;
  private int translateY;
  private int scrollMargin = 1;
  public int contentAnchor = Graphics.TOP | Graphics.LEFT;
  public ItemList2 content;
  private KineticScroller scroller;
  /**
   * Items whose shifted bounds overlap the content view, in list order, with null entries left
   * out.
   */
  private java.util.Vector visibleItems;
  /**
   * vOffset as of the last updateScrollbar call; starts at 0 because vOffset is initialised first.
   */
  private int lastOffset = vOffset;

  public ScrollPanel(final Bounds bounds,
                     final int width,
                     final int height,
                     final int backgroundColor) {
    // Centres the panel in bounds: a 240 wide bounds and a 200 wide panel give x = 40 >> 1 = 20.
    // Mode 1 puts any scrollbar on the right.
    this((bounds.width - width) >> 1, (bounds.height - height) >> 1, width, height, 1);
    // Overrides the white default only after the delegated constructor has run.
    this.backgroundColor = backgroundColor;
  }

  public ScrollPanel(final int x,
                     final int y,
                     final int width,
                     final int height,
                     final int scrollbarMode) {
    this.setBounds(x, y, width, height);
    // With width 200 and a bar size of 6 this gives 193, leaving the bar and a one pixel gap on
    // the right.
    this.viewWidth = width - 1 - AppBase.styleSheet.getInt("scrollbar:barsize");
    this.viewHeight = height;
    // The list is sized to the view, not the whole panel, so its view width and height exclude the
    // bar.
    this.content = new ItemList2(this.viewWidth, this.viewHeight);
    this.setList(this.content);
    // AppBase.styleSheet must already be loaded; all style values are read once here.
    this.style = AppBase.styleSheet;
    this.focusColor = this.style.getInt("panel:focusedrect:color");
    this.focusRectVisible = this.style.getBoolean("panel:focusedrect:visible");
    this.scrollStep = this.style.getInt("panel:scrollstep");
    this.scrollbarMode = scrollbarMode;
    // Assigned only here, so the null checks on scroller elsewhere hold for every instance built
    // by these constructors.
    this.scroller = new KineticScroller();
    this.visibleItems = new java.util.Vector();
  }

  // mode 1 puts the bar on the right, mode 2 below the view
  public final void attachScrollbar(final int mode) {
    // A bar is built only the first time; later calls keep the existing bar whatever mode they
    // pass, and any mode other than 1 or 2 leaves it null.
    if (this.scrollbar == null) {
      if (mode == 1) {
        this.scrollbar = new ScrollBar((byte) 1, this.viewWidth,
            this.viewHeight);
        // The bar starts one pixel past the view, matching the gap taken out of viewWidth.
        this.scrollbar.setPosition(this.viewWidth + 1, 0);
      } else if (mode == 2) {
        this.scrollbar = new ScrollBar((byte) 2, this.viewWidth,
            this.viewHeight);
        this.scrollbar.setPosition(0, this.viewHeight + 1);
      }
    }
    // The scroller is re-attached on every call, also when the bar already existed.
    this.scroller.attach(this, this.scrollbar);
  }

  public final void detachScrollbar() {
    // A later attachScrollbar call builds a fresh bar because this reference is gone.
    this.scrollbar = null;
    this.scroller.detach();
  }

  public final Component getOrigin() {
    // Gives a new Component at the panel's own position, not at the scrolled content's.
    return new Component(this.x, this.y);
  }

  public final void addItem(final Component2 item) {
    this.content.addItem(item);
  }

  public final Component2 findItem(final java.lang.String id) {
    return this.content.findItem(id);
  }

  public final int indexOfItem(final Component2 item) {
    return this.content.indexOfItem(item);
  }

  private Component2 getFocusedItem() {
    // Looks the item up by focus index, so it is null whenever itemAt returns null for that index.
    return this.content.itemAt(this.content.getFocusIndex());
  }

  public final void addListener(final ScrollListener listener) {
    this.content.addListener(listener);
  }

  public final synchronized void renderTo(final Graphics graphics) {
    if (!this.visible) {
      return;
    }
    try {
      // Moves the origin to the panel corner so paintContent can draw from (0, 0); the finally
      // block undoes it even if painting throws.
      graphics.translate(this.x, this.y);
      this.paintContent(graphics);
    } finally {
      graphics.translate(-this.x, -this.y);
    }
  }

  public final synchronized void paintContent(final Graphics graphics) {
    if (!this.visible) {
      return;
    }
    if (this.scroller != null) {
      // Lets the scroller advance once per paint, before anything is drawn.
      this.scroller.update();
    }
    // The caller's clip is saved so it can be restored at the end; clipRect then narrows it to the
    // panel.
    final int oldClipX = graphics.getClipX();
    final int oldClipY = graphics.getClipY();
    final int oldClipWidth = graphics.getClipWidth();
    final int oldClipHeight = graphics.getClipHeight();
    graphics.clipRect(0, 0, this.width, this.height);
    if (this.opaque) {
      graphics.setColor(this.backgroundColor);
      graphics.fillRect(0, 0, this.width, this.height);
    }
    // Only cached items are drawn, so a stale cache after an unreported vOffset change shows the
    // wrong rows.
    if (!this.visibleItems.isEmpty()) {
      final Component2 focused = this.content.getFocusedItem();
      java.util.Enumeration enumeration;
      for (enumeration = this.visibleItems.elements(); enumeration.hasMoreElements();) {
        final Component2 item;
        if ((item = (Component2) enumeration.nextElement()) != null
            && focused != item) {
          // Each item's y is shifted into panel coordinates just for the draw and restored at
          // once, because the searches and hit tests expect unshifted layout coordinates; an item
          // at y 120 with vOffset -100 is drawn at 20.
          final int itemY = item.y;
          final int y = itemY + this.vOffset;
          // Skips items lying wholly below the panel or wholly above its top edge.
          if (y <= this.height && y + item.getHeight() >= 0) {
            item.y = y;
            ItemList2.paintItem(graphics, item);
            item.y = itemY;
          }
        }
      }
    }
    // the focused item is painted last so it stays on top
    final Component2 item;
    if ((item = this.content.getFocusedItem()) != null) {
      final int itemY = item.y;
      final int y = itemY + this.vOffset;
      // The focused item is tested against the list's view height and drawn even when it is not in
      // the cache.
      if (y <= this.content.getViewHeight()
          && y + item.getHeight() >= 0) {
        item.y = y;
        ItemList2.paintItem(graphics, item);
        item.y = itemY;
        if (this.focusRectVisible) {
          // Width and height minus one keep the outline inside the item's own bounds.
          UIUtil.drawRectOutline(graphics, this.focusColor, item.x, y,
              item.getWidth() - 1, item.getHeight() - 1);
        }
      }
    }
    if (this.scrollbar != null) {
      try {
        graphics.translate(this.translateX, this.translateY);
        // setClip replaces rather than narrows the clip, so the bar draws even though it sits
        // outside the view area; its rectangle is taken in the translated coordinates.
        graphics.setClip(this.scrollbar.x, this.scrollbar.y,
            this.scrollbar.width, this.scrollbar.height);
        this.scrollbar.paint(graphics);
      } finally {
        graphics.translate(-this.translateX, -this.translateY);
      }
    }
    // Restores the caller's clip; the scrollbar translation was already undone in its finally
    // block.
    graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  public final void setTranslation(final int x, final int y) {
    this.translateX = x;
    this.translateY = y;
  }

  public final void layoutItems() {
    if (this.scroller != null) {
      // The scroller is reset before any new range is computed.
      this.scroller.reset();
    }
    // With no items nothing is recomputed, and maxOffset, the offset and the bar keep their old
    // state.
    if (!this.content.items.isEmpty()) {
      if (this.content.layout != null) {
        final int alignedX = Alignment.alignX(this.viewWidth,
            this.content.layout.getWidth(), this.contentAnchor);
        final int alignedY = Alignment.alignY(this.viewHeight,
            this.content.layout.getHeight(), this.contentAnchor);
        // Negative alignments are clamped, so content larger than the view starts at its top-left
        // corner.
        this.content.setOffset(Math.max(0, alignedX), Math.max(0, alignedY));
      }
      this.content.layout();
      Component2 lastItem = null;
      int lastY = 0;
      // Picks the item with the greatest top y, the later one on ties; at least one item must have
      // y of zero or more or lastItem stays null.
      for (final java.util.Enumeration enumeration = this.content.items.elements(); enumeration.hasMoreElements();) {
        final Component2 item = (Component2) enumeration.nextElement();
        if (item.y >= lastY) {
          lastY = item.y;
          lastItem = item;
        }
      }
      // Items at y 0 and y 40, both 30 high, give contentHeight 70; in a 50 high panel maxOffset
      // is 20, or 22 with a margin of 1 and the outline shown.
      this.contentHeight = lastItem.y + lastItem.getHeight();
      this.maxOffset = Math.max(this.contentHeight - this.height, 0);
      if (this.maxOffset > 0) {
        if (this.focusRectVisible) {
          this.maxOffset += (this.scrollMargin << 1);
        }
      } else {
        // With nothing to scroll the list is told how much room the panel has beyond the view;
        // width 200 and viewWidth 193 give 7 across.
        final int excessWidth = this.width - this.viewWidth;
        final int excessHeight = this.height - this.viewHeight;
        this.content.setContentSize(excessWidth, excessHeight);
      }
      // Every layout returns to the top and shows the panel again.
      this.vOffset = 0;
      this.visible = true;
      if (this.scrollbarEnabled) {
        if (this.maxOffset > 0) {
          this.attachScrollbar(this.scrollbarMode);
        } else {
          this.detachScrollbar();
        }
      } else {
        this.detachScrollbar();
      }
      // Synced after it is attached, so a bar made by this layout gets the range too.
      if (this.scrollbar != null) {
        // Passes the reset offset and new range to the bar.
        this.updateScrollbar();
      }
      // The cache must follow the reset offset before painting or navigation read it.
      this.updateVisibleItems();
    }
  }

  public final void addRange(final int range) {
    // Widens the scroll range by hand; layoutItems recomputes maxOffset and drops this.
    this.maxOffset += range;
  }

  public final boolean focusNext() {
    try {
      // Tries the item to the right, then the one below, then scrolling, then plain list order;
      // the finally block refreshes the bar on every return path.
      if (this.focusRight() || this.focusDown()) {
        return true;
      }
      if (this.maxOffset > 0) {
        // Reports success while scrolling is possible even if the view is already at the bottom.
        this.scrollDown(this.scrollStep);
        return true;
      }
      return this.content.moveFocus(1);
    } finally {
      this.updateScrollbar();
    }
  }

  private boolean scrollDown(final int step) {
    final int oldOffset = this.vOffset;
    // Only the lower bound is clamped: vOffset -15, step 10 and maxOffset 22 give -22 and true; a
    // repeat call stays at -22 and returns false.
    this.vOffset = Math.max(-this.maxOffset, this.vOffset - step);
    if (oldOffset != this.vOffset) {
      this.updateVisibleItems();
      return true;
    }
    return false;
  }

  private boolean scrollUp(final int step) {
    final int oldOffset = this.vOffset;
    // Clamped at both ends, so at the top it stays 0 and reports no change.
    this.vOffset = Math.max(-this.maxOffset, Math.min(0, this.vOffset + step));
    if (oldOffset != this.vOffset) {
      this.updateVisibleItems();
      return true;
    }
    return false;
  }

  private boolean scrollLeft(final int step) {
    final int oldOffset = this.hOffset;
    // A step larger than hOffset stops at 0.
    this.hOffset = Math.max(0, this.hOffset - step);
    if (oldOffset != this.hOffset) {
      this.updateVisibleItems();
      return true;
    }
    return false;
  }

  private boolean scrollRight(final int step) {
    final int oldOffset = this.hOffset;
    // Only the lower bound of 0 is kept; there is no upper limit.
    this.hOffset = Math.max(0, this.hOffset + step);
    if (oldOffset != this.hOffset) {
      this.updateVisibleItems();
      return true;
    }
    return false;
  }

  private boolean focusDown() {
    // Without a scroll range the list's own order decides the next item.
    if (this.maxOffset <= 0) {
      return this.content.moveFocus(1);
    }
    boolean handled = false;
    final Component2 currentItem = this.getFocusedItem();
    Component2 nearest;
    // When no visible item lies below, the branches try in turn: scroll a step and look again,
    // move focus in list order when already at the bottom, jump to the visible item nearest an
    // off-view focused item, or just scroll.
    if ((nearest = this.findNearestDown(currentItem)) == null
        && this.maxOffset > 0) {
      if (this.isItemVisible(this.content.getFocusIndex())) {
        if (this.scrollDown(this.scrollStep)) {
          if ((nearest = this.findNearestDown(this.getFocusedItem())) != null) {
            this.scrollToItem(nearest);
          }
          // A successful scroll counts as handled even when no item is found below afterwards.
          handled = true;
        } else {
          if (this.content.moveFocus(1)) {
            nearest = this.getFocusedItem();
            // If moveFocus leaves the same item focused it counts as no move.
            if (nearest == currentItem) {
              nearest = null;
            }
          }
          if (nearest != null) {
            this.scrollToItem(nearest);
            handled = true;
          }
        }
      } else if ((nearest = this.findNearestItem(currentItem)) != null) {
        this.scrollToItem(nearest);
        handled = true;
      } else {
        this.scrollDown(this.scrollStep);
        handled = true;
      }
    } else {
      // A visible item below was found; focusing it goes through scrollToItem so the view can
      // follow.
      if (currentItem != nearest) {
        if (nearest != null) {
          this.scrollToItem(nearest);
        }
        return true;
      }
    }
    return handled;
  }

  private boolean focusRight() {
    boolean handled = false;
    final Component2 currentItem = this.getFocusedItem();
    Component2 nearest;
    // Same steps as focusDown, but the fallback scroll moves hOffset through scrollLeft, and there
    // is no early exit when the content does not scroll.
    if ((nearest = this.findNearestRight(currentItem)) == null
        && this.maxOffset > 0) {
      if (this.isItemVisible(this.content.getFocusIndex())) {
        if (this.scrollLeft(this.scrollStep)) {
          if ((nearest = this.findNearestRight(this.getFocusedItem())) != null) {
            this.scrollToItem(nearest);
          }
          handled = true;
        } else {
          if (this.content.moveFocus(1)) {
            nearest = this.getFocusedItem();
            if (nearest == currentItem) {
              nearest = null;
            }
          }
          if (nearest != null) {
            this.scrollToItem(nearest);
            handled = true;
          }
        }
      } else if ((nearest = this.findNearestItem(currentItem)) != null) {
        this.scrollToItem(nearest);
        handled = true;
      } else {
        this.scrollLeft(this.scrollStep);
        handled = true;
      }
    } else {
      if (currentItem != nearest) {
        if (nearest != null) {
          this.scrollToItem(nearest);
        }
        return true;
      }
    }
    return handled;
  }

  private boolean focusUp() {
    // Mirrors focusDown, searching above the focused item and scrolling with scrollUp.
    if (this.maxOffset <= 0) {
      return this.content.moveFocus(-1);
    }
    boolean handled = false;
    final Component2 currentItem = this.getFocusedItem();
    Component2 nearest;
    if ((nearest = this.findNearestUp(currentItem)) == null
        && this.maxOffset > 0) {
      if (this.isItemVisible(this.content.getFocusIndex())) {
        if (this.scrollUp(this.scrollStep)) {
          if ((nearest = this.findNearestUp(this.getFocusedItem())) != null) {
            this.scrollToItem(nearest);
          }
          handled = true;
        } else {
          if (this.content.moveFocus(-1)) {
            nearest = this.getFocusedItem();
            if (nearest == currentItem) {
              nearest = null;
            }
          }
          if (nearest != null) {
            this.scrollToItem(nearest);
            handled = true;
          }
        }
      } else if ((nearest = this.findNearestItem(currentItem)) != null) {
        this.scrollToItem(nearest);
        handled = true;
      } else {
        this.scrollUp(this.scrollStep);
        handled = true;
      }
    } else {
      // Unlike focusDown this branch reports false when no item is found above.
      if (currentItem != nearest && nearest != null) {
        this.scrollToItem(nearest);
        return true;
      }
    }
    return handled;
  }

  // returns the new focus index only if the view had to scroll towards the item
  private int scrollToItem(final Component2 item) {
    // Item 130 high in y with vOffset 0 and a 100 high view lies at 130, below the view, so one
    // scrollDown step follows; a single step may still leave a far item off view.
    final int oldFocusIndex = this.content.getFocusIndex();
    int newFocusIndex;
    boolean scrolled;
    // focusItem both moves focus and gives the index the list now reports.
    newFocusIndex = this.content.focusItem(item);
    if (oldFocusIndex != newFocusIndex) {
      scrolled = false;
      if (item != null) {
        final int y = item.y + this.vOffset;
        final int viewWidth = this.content.getViewWidth();
        if (!UIUtil.intersects(item.x, y, item.getWidth(), item.getHeight(), 0,
            0, viewWidth, this.content.getViewHeight())) {
          if (y < 0) {
            this.scrollUp(this.scrollStep);
          } else if (y >= this.content.getViewHeight()) {
            this.scrollDown(this.scrollStep);
          }
          this.updateScrollbar();
          scrolled = true;
        }
      }
      if (scrolled) {
        return newFocusIndex;
      }
    }
    return oldFocusIndex;
  }

  public final void setFocusIndex(final int index) {
    final int currentIndex = this.content.getFocusIndex();
    // Out of range indexes and the current index are ignored.
    if (index < 0 || index >= this.content.count() || index == currentIndex) {
      return;
    }
    // Only index 0 gets here; it goes to the top and focuses the visible item nearest the top-left
    // corner.
    if (index <= 0) {
      this.resetScroll();
      return;
    } else if (index == this.content.count() - 1) {
      final int oldFocusIndex = this.content.getFocusIndex();
      // The last index jumps straight to the bottom and focuses the last focusable item in the
      // cache, in list order, which is not always the requested item.
      this.vOffset = -this.maxOffset;
      this.updateVisibleItems();
      Component2 newFocusItem = null;
      for (int j = this.visibleItems.size() - 1; j >= 0; j--) {
        final Component2 item = (Component2) this.visibleItems.elementAt(j);
        if (item.isFocusable()) {
          newFocusItem = item;
          break;
        }
      }
      if (newFocusItem != null
          && oldFocusIndex != this.scrollToItem(newFocusItem)) {
        this.updateScrollbar();
      }
      return;
    }
    final int indexDiff = index - currentIndex;
    // Gives +1 or -1; indexDiff cannot be zero after the earlier checks.
    final int sign = indexDiff / java.lang.Math.abs(indexDiff);
    for (int i = indexDiff; i != 0; i -= sign) {
      final int oldOffset = this.vOffset;
      if (indexDiff > 0) {
        this.focusDown();
      } else if (indexDiff < 0) {
        this.focusUp();
      }
      // a step that only scrolled does not count
      if (oldOffset != this.vOffset) {
        // Adding sign back undoes this round's decrement, so moving from 2 to 5 takes three focus
        // moves plus one extra round for each scroll-only step.
        i += sign;
      }
      // Stops as soon as the requested index is reached, even with rounds left.
      if (this.content.getFocusIndex() == index) {
        break;
      }
    }
  }

  public final boolean resetScroll() {
    boolean focusChanged = false;
    final int oldFocusIndex = this.content.getFocusIndex();
    this.vOffset = 0;
    this.updateVisibleItems();
    Component2 newFocusItem;
    // A null reference item makes findNearestItem measure from (0, 0); true comes back only when
    // scrollToItem returns a different index, which needs both a focus change and a scroll.
    if ((newFocusItem = this.findNearestItem(null)) != null
        && oldFocusIndex != this.scrollToItem(newFocusItem)) {
      focusChanged = true;
      this.updateScrollbar();
    }
    return focusChanged;
  }

  public final int firstFocusableIndex() {
    // Scans the whole list, not only visible items, and gives -1 when none is focusable.
    int focusIndex = -1;
    int count;
    count = this.content.count();
    for (int i = 0; i < count; i++) {
      if (this.content.itemAt(i).isFocusable()) {
        focusIndex = i;
        break;
      }
    }
    return focusIndex;
  }

  final void updateScrollbar() {
    if (this.scrollbar != null) {
      // The bar gets the current offset and the lowest reachable one.
      this.scrollbar.setValue(this.vOffset, -this.maxOffset);
    }
    // Rebuilds the cache only if vOffset moved since the last call, which also covers writes made
    // directly to the public vOffset field.
    if (this.lastOffset != this.vOffset) {
      this.lastOffset = this.vOffset;
      this.updateVisibleItems();
    }
  }

  private void updateVisibleItems() {
    // A fresh Vector is filled and swapped in with one assignment, so an Enumeration over the
    // previous cache is never changed under a running paint loop.
    final java.util.Vector visibleItems = new java.util.Vector();
    final java.util.Enumeration allItems = this.content.getItems();
    Component2 item;
    boolean intersects;
    while (allItems.hasMoreElements()) {
      item = (Component2) allItems.nextElement();
      if (item == null) {
        intersects = false;
      } else {
        // Uses the same shift as painting: layout y plus vOffset, tested against the list's view
        // rectangle.
        intersects = UIUtil.intersects(item.x, item.y + this.vOffset,
            item.getWidth(), item.getHeight(), 0, 0,
            this.content.getViewWidth(), this.content.getViewHeight());
      }
      if (intersects) {
        visibleItems.addElement(item);
      }
    }
    this.visibleItems = visibleItems;
  }

  public final boolean isItemVisible(final int index) {
    final Component2 item;
    // Gives false when itemAt returns null for the index.
    if ((item = this.content.itemAt(index)) == null) {
      return false;
    }
    return UIUtil.intersects(item.x, item.y + this.vOffset, item.getWidth(),
        item.getHeight(), 0, 0, this.content.getViewWidth(),
        this.content.getViewHeight());
  }

  private Component2 findNearestItem(final Component2 item) {
    final ItemFilter filter = new ItemFilter();
    Component2 nearestItem = null;
    // Distance runs from the reference item's centre to each candidate's top-left corner, squared;
    // with centre (50, 40), a candidate at (60, 40) scores 100 and beats one at (50, 70) with 900;
    // ties keep the earlier item.
    int nearestDistance = Integer.MAX_VALUE;
    int centerX = 0;
    int centerY = 0;
    if (item != null) {
      centerX = item.x + (item.getWidth() >> 1);
      centerY = item.y + (item.getHeight() >> 1);
    }
    final java.util.Enumeration e = this.visibleItems.elements();
    while (e.hasMoreElements()) {
      final Component2 candidate;
      if ((candidate = (Component2) e.nextElement()) != item
          && filter.accept(candidate)) {
        final int distance = UIUtil.squaredDistance(centerX, centerY,
            candidate.x, candidate.y);
        if (distance < nearestDistance) {
          nearestDistance = distance;
          nearestItem = candidate;
        }
      }
    }
    return nearestItem;
  }

  private Component2 findNearestLeft(final Component2 item) {
    final ItemFilter filter = new ItemFilter();
    Component2 nearestItem = null;
    int nearestDistance = Integer.MAX_VALUE;
    int refX = 0;
    int refY = 0;
    if (item != null) {
      // Measures from the middle of the item's left edge and only takes candidates starting left
      // of it.
      refX = item.x;
      refY = item.y + (item.getHeight() >> 1);
    }
    final java.util.Enumeration e = this.visibleItems.elements();
    while (e.hasMoreElements()) {
      final Component2 candidate;
      if ((candidate = (Component2) e.nextElement()) != item) {
        if (candidate.x < refX && filter.accept(candidate)) {
          final int distance = UIUtil.squaredDistance(refX, refY,
              candidate.x, candidate.y);
          if (distance < nearestDistance) {
            nearestDistance = distance;
            nearestItem = candidate;
          }
        }
      } else if (nearestItem != null) {
        break;
      }
    }
    return nearestItem;
  }

  private Component2 findNearestRight(final Component2 item) {
    final ItemFilter filter = new ItemFilter();
    Component2 nearestItem = null;
    int nearestDistance = Integer.MAX_VALUE;
    int refX = 0;
    int refY = 0;
    if (item != null) {
      // Measures from the middle of the right edge; candidates must start strictly past it.
      refX = item.x + item.getWidth();
      refY = item.y + (item.getHeight() >> 1);
    }
    final java.util.Enumeration e = this.visibleItems.elements();
    while (e.hasMoreElements()) {
      final Component2 candidate;
      if ((candidate = (Component2) e.nextElement()) != item
          && candidate.x > refX && filter.accept(candidate)) {
        final int distance = UIUtil.squaredDistance(refX, refY,
            candidate.x, candidate.y);
        if (distance < nearestDistance) {
          nearestDistance = distance;
          nearestItem = candidate;
        }
      }
    }
    return nearestItem;
  }

  private Component2 findNearestUp(final Component2 item) {
    final ItemFilter filter = new ItemFilter();
    Component2 nearestItem = null;
    int nearestDistance = Integer.MAX_VALUE;
    int refX = 0;
    int refY = 0;
    if (item != null) {
      // Measures from the top-left corner; candidates must start above it.
      refX = item.x;
      refY = item.y;
    }
    final java.util.Enumeration e = this.visibleItems.elements();
    while (e.hasMoreElements()) {
      final Component2 candidate;
      if ((candidate = (Component2) e.nextElement()) != item
          && candidate.y < refY && filter.accept(candidate)) {
        final int distance = UIUtil.squaredDistance(refX, refY,
            candidate.x, candidate.y);
        if (distance < nearestDistance) {
          nearestDistance = distance;
          nearestItem = candidate;
        }
      }
    }
    return nearestItem;
  }

  private Component2 findNearestDown(final Component2 item) {
    final ItemFilter filter = new ItemFilter();
    Component2 nearestItem = null;
    int nearestDistance = Integer.MAX_VALUE;
    int refX = 0;
    int refY = 0;
    if (item != null) {
      refX = item.x;
      // Measures from the bottom row: an item at y 10 and 20 high gives 29, so a candidate at y 30
      // qualifies and one at 29 does not.
      refY = item.y + item.getHeight() - 1;
    }
    final java.util.Enumeration e = this.visibleItems.elements();
    while (e.hasMoreElements()) {
      final Component2 candidate;
      if ((candidate = (Component2) e.nextElement()) != item
          && candidate.y > refY && filter.accept(candidate)) {
        final int distance = UIUtil.squaredDistance(refX, refY,
            candidate.x, candidate.y);
        if (distance < nearestDistance) {
          nearestDistance = distance;
          nearestItem = candidate;
        }
      }
    }
    return nearestItem;
  }

  public final int getScrollStep() {
    return this.scrollStep;
  }

  public final int getScrollRange() {
    return this.maxOffset;
  }

  public final boolean handleKey(final Cell cell) {
    // gameAction selects the direction. Anything else, and any other kind of cell, goes to the
    // superclass.
    if (cell.isPressed()) {
      switch (cell.gameAction) {
        case Canvas.UP:
          try {
            // Each direction tries directional focus, then list order, then a scroll step, then
            // list order again; the finally blocks refresh the bar on every return path.
            if (this.focusUp() || this.content.moveFocus(-1)) {
              return true;
            }
            if (this.maxOffset > 0) {
              this.scrollUp(this.scrollStep);
              return true;
            }
            return this.content.moveFocus(-1);
          } finally {
            this.updateScrollbar();
          }
        case Canvas.RIGHT:
          try {
            if (this.focusRight() || this.content.moveFocus(1)) {
              return true;
            }
            if (this.maxOffset > 0) {
              // The right key falls back to scrolling down, since horizontal scrolling is only
              // tried inside focusRight.
              this.scrollDown(this.scrollStep);
              return true;
            }
            return this.content.moveFocus(1);
          } finally {
            this.updateScrollbar();
          }
        case Canvas.DOWN:
          try {
            if (this.focusDown() || this.content.moveFocus(1)) {
              return true;
            }
            if (this.maxOffset > 0) {
              this.scrollDown(this.scrollStep);
              return true;
            }
            return this.content.moveFocus(1);
          } finally {
            this.updateScrollbar();
          }
        case Canvas.LEFT:
          try {
            boolean handled = false;
            final Component2 currentItem = this.getFocusedItem();
            Component2 nearest;
            // Same steps as focusRight, mirrored with findNearestLeft and scrollRight; after that
            // it falls back to list order and then scrolling up.
            if ((nearest = this.findNearestLeft(currentItem)) == null
                && this.maxOffset > 0) {
              if (this.isItemVisible(this.content.getFocusIndex())) {
                if (this.scrollRight(this.scrollStep)) {
                  if ((nearest = this.findNearestLeft(this.getFocusedItem())) != null) {
                    this.scrollToItem(nearest);
                  }
                  handled = true;
                } else {
                  if (this.content.moveFocus(-1)) {
                    nearest = this.getFocusedItem();
                    if (nearest == currentItem) {
                      nearest = null;
                    }
                  }
                  if (nearest != null) {
                    this.scrollToItem(nearest);
                    handled = true;
                  }
                }
              } else if ((nearest = this.findNearestItem(currentItem)) != null) {
                this.scrollToItem(nearest);
                handled = true;
              } else {
                this.scrollRight(this.scrollStep);
                handled = true;
              }
            } else {
              if (currentItem != nearest && nearest != null) {
                this.scrollToItem(nearest);
                return true;
              }
            }
            if (handled || this.content.moveFocus(-1)) {
              return true;
            }
            if (this.maxOffset > 0) {
              this.scrollUp(this.scrollStep);
              return true;
            }
            return this.content.moveFocus(-1);
          } finally {
            this.updateScrollbar();
          }
      }
    }
    // Releases and any other action go to the superclass.
    return super.handleKey(cell);
  }

  public final boolean handlePointer(final PointerEvent event) {
    // While the scroller is active it takes every pointer event and items get none.
    if (this.scroller != null && this.scroller.active) {
      return this.scroller.handleEvent(event);
    }
    return this.handleItemPointer(event);
  }

  public final boolean handleItemPointer(final PointerEvent event) {
    final int x = event.x - this.x;
    final int y = event.y - this.y;
    // Turns panel y into layout y: y 20 with vOffset -100 gives 120.
    final int offsetY = y - this.vOffset;
    // Walks from the back so the item drawn last, and so on top, wins the hit.
    for (int i = this.visibleItems.size() - 1; i >= 0; i--) {
      final Component2 currentComponent = (Component2) this.visibleItems.elementAt(i);
      if (currentComponent.isFocusable() && currentComponent.contains(x, offsetY)) {
        final Component2 focusedComponent = this.content.getFocusedItem();
        // Dragging over an item moves focus to it; a press is passed to the item only if it
        // already has focus, and a press on another item is still reported as handled.
        if ((event.isDragged())) {
          if (focusedComponent != currentComponent) {
            this.content.replaceFocus(focusedComponent, currentComponent);
          }
        } else if (event.isPressed() && focusedComponent == currentComponent) {
          this.content.handlePointer(currentComponent, event);
        }
        return true;
      }
    }
    return false;
  }

  public final boolean focusItemAt(final PointerEvent event) {
    final int x = event.x - this.x;
    final int y = event.y - this.y;
    final int offsetY = y - this.vOffset;
    // Same hit test as handleItemPointer, but any event moves focus to the hit item.
    for (int i = this.visibleItems.size() - 1; i >= 0; i--) {
      final Component2 currentComponent = (Component2) this.visibleItems.elementAt(i);
      if (currentComponent.isFocusable() && currentComponent.contains(x, offsetY)) {
        final Component2 focusedComponent = this.content.getFocusedItem();
        if (focusedComponent != currentComponent) {
          this.content.replaceFocus(focusedComponent, currentComponent);
        }
        return true;
      }
    }
    return false;
  }

  public final void releaseResources() {
    if (this.content.layout != null) {
      // Lets the layout free its resources before the list drops focus.
      this.content.layout.release();
    }
    this.content.clearFocus();
  }
}
