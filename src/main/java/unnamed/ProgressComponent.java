package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bar length pixels long, filled to value percent. Each action moves the value up by ten,
 * back to 0 after 100, and tells the script through handler.
 */
public final class ProgressComponent extends Component2 {
    public ScriptHandler handler;
    private final int length;
    private int value;

    public ProgressComponent(int length, int value) {
        this.length = length;
        this.value = Math.max(0, Math.min(100, value));
        setType("progress");
        updateSize();
    }

    public void updateSize() {
        this.boundsWidth = this.length + 2 * inset();
        this.boundsHeight = this.font.getHeight() + 2 * inset();
    }

    protected void onAction() {
        this.value = this.value >= 100 ? 0 : this.value + 10;
        if (this.handler != null) {
            this.handler.accept(this, this.value);
        }
    }

    public void paint(Graphics g) {
        paintFrame(g);
        int inset = inset();
        int w = this.boundsWidth - 2 * inset;
        int h = this.boundsHeight - 2 * inset;
        g.setColor(this.focused ? this.focusTextColor : this.borderColor);
        g.drawRect(this.boundsX + inset, this.boundsY + inset, w - 1, h - 1);
        g.setColor(0x30C030);
        g.fillRect(this.boundsX + inset + 1, this.boundsY + inset + 1, (w - 2) * this.value / 100, h - 2);
    }
}
