/*
 * Holds an ad slot's box position and size. Construction moves y down to centre a font line in the
 * box, calls AppBase.instance.init() and registers the object under "item/advertise". handleItems
 * then builds an AdView, sized to the slot width, from each Hashtable in the item list it is
 * given.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class AdvertiseItem implements AdListener {
    int x;
    int y;
    int width;
    int height;
    AdView adView;

    public AdvertiseItem(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The shift applies to the difference, since minus binds tighter than >>: height 30 and
        // font height 14 give y += 8.
        this.y += this.height - FontHolder.font.getHeight() >> 1;
        AppBase.instance.init();
        AdRegistry.register("item/advertise", this);
    }     
    
    // イベント処理
    public final boolean handleItems(String type, ItemList itemList) {
        Enumeration enumeration = itemList.elements();
        
        // Elements that are not Hashtables are skipped. Each Hashtable replaces adView, so only
        // the last one stays. The method returns true whatever the type or list contents.
        while (enumeration.hasMoreElements()) {
            Object element;
            if ((element = enumeration.nextElement()) instanceof Hashtable) {
                this.createAdView((Hashtable)element);
            }
        }
        
        return true;
    }

    // 広告ビューの生成
    public final void createAdView(Hashtable params) {
        try {
            // Any Throwable from AdView is swallowed, and adView then keeps its previous value.
            this.adView = new AdView(params, this.width);
        } catch (Throwable e) {
        }
    }    
}
