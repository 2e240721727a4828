/*
 * Stand-in for the ad service's view (an ad SDK, not rebuilt here): it only shows the text of the
 * ad item it is handed, in a strip over the top of the screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AdView extends Widget {
    private final String text;

    public AdView(Hashtable params, int width) {
        super(0, 0, width, FontHolder.font.getHeight() + 4);
        this.text = String.valueOf(params.get("text"));
        AppBase.manager.overlay = this;
        AppBase.manager.overlayEnabled = true;
    }

    protected void paintContent(Graphics g) {
        g.setColor(0xFFFFE0);
        g.fillRect(0, 0, getBoundsWidth(), getBoundsHeight());
        g.setColor(0x202020);
        g.setFont(FontHolder.font);
        g.drawString(this.text, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    protected void initContent() {
    }
}
