/*
 * Shows one line of text inside the component's frame, as asterisks in password mode, and does its
 * editing off the canvas. onAction puts a TextBox with OK and back commands on the display.
 * commandAction copies the text back on OK and calls the handler with ACTION, then on either
 * command drops the editor and calls AppBase.instance.init(). setText accepts text longer than
 * maxSize; only the copy handed to the editor is cut.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A line of text entry. An action on it opens the phone's own text editor (a TextBox, typed with
 * the phone keys); its OK puts the text back and tells owner, the script handler, if any.
 */
public final class TextField extends Component2 implements CommandListener {
    public ScriptHandler owner;
    private final int width;
    private final int height;
    private final int maxSize;
    private final int constraints;
    private String text = "";
    private boolean password;
    private TextBox editor;
    private final Command ok = new Command("\u786e\u5b9a", Command.OK, 1);
    private final Command cancel = new Command("\u8fd4\u56de", Command.BACK, 1);

    public TextField(int width, int height) {
        this(width, height, 32, javax.microedition.lcdui.TextField.ANY);
    }

    public TextField(int width, int height, int maxSize, int constraints) {
        this.width = width;
        this.height = height;
        this.maxSize = maxSize;
        this.constraints = constraints;
        setType("input");
        updateSize();
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setBordered(boolean bordered) {
        // Turning the border on keeps any existing width above 1 and otherwise sets 1; the bounds
        // are then worked out again.
        this.borderWidth = bordered ? Math.max(1, this.borderWidth) : 0;
        updateSize();
    }

    public void updateSize() {
        this.boundsWidth = this.width;
        // The height is the larger of the requested height and the font height, plus the inset
        // above and below. For example, height 10, font 16 and inset 3 give 22.
        this.boundsHeight = Math.max(this.height, this.font.getHeight()) + 2 * inset();
    }

    protected void onAction() {
        int kind = this.password ? javax.microedition.lcdui.TextField.PASSWORD : 0;
        // A MIDP TextBox rejects initial text longer than its maximum size, so the text is cut
        // first. A 40-character text with maxSize 32 opens with its first 32 characters.
        String shown = this.text.length() > this.maxSize ? this.text.substring(0, this.maxSize) : this.text;
        // PASSWORD is ORed into the caller's constraints, so the editor masks the input as well.
        this.editor = new TextBox(this.caption == null ? "" : this.caption, shown, this.maxSize, this.constraints | kind);
        this.editor.addCommand(this.ok);
        this.editor.addCommand(this.cancel);
        this.editor.setCommandListener(this);
        Display.getDisplay(AppBase.midlet).setCurrent(this.editor);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only OK replaces the text; the back command keeps the old value but still closes the
        // editor.
        if (command == this.ok) {
            this.text = this.editor.getString();
            if (this.owner != null) {
                this.owner.accept(this, ACTION);
            }
        }
        this.editor = null;
        AppBase.instance.init();
    }

    public void paint(Graphics g) {
        paintFrame(g);
        String shown = this.text;
        if (this.password) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        int inset = inset();
        // The clip stops at the inset on both sides, so long text is cut off before it reaches the
        // frame.
        g.setClip(this.boundsX + inset, this.boundsY, this.boundsWidth - 2 * inset, this.boundsHeight);
        g.drawString(shown, this.boundsX + inset + 2, this.boundsY + inset, Graphics.TOP | Graphics.LEFT);
    }
}
