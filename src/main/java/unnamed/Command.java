/*
 * A labelled soft command with a type byte. Whether a command counts as primary or secondary
 * depends on that byte and on the "qk-reverseCmd" application property, which swaps the two roles.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class Command {
    private String label = null;
    private String shortLabel = null;
    private byte type = 0;
    /**
     * Read once, when the class loads. It is true only when the property equals "true" in any
     * case; an absent property gives false.
     */
    private static final boolean reverseCmd = AppBase.midlet.getAppProperty("qk-reverseCmd") != null? "true".equalsIgnoreCase(AppBase.midlet.getAppProperty("qk-reverseCmd")) : false;
    
    public Command(String label, byte type) {
        this.label = label;
        this.type = type;
        this.shortLabel = label; 
    }

    /**
     * Leaves label and shortLabel null, for subclasses that override the non-final label getters.
     */
    protected Command(byte type) {
        this.type = type;
    }
    
    public Object getLabel() {
        return this.label;
    }
    
    public Object getShortLabel() {
        return this.shortLabel;
    }

    /**
     * Type 0 is primary normally and type 1 when reversed. Any other type is neither primary nor
     * secondary.
     */
    public final boolean isPrimary() {
        if (reverseCmd) {
            if (type == 1) return true;
        } else {
            if (type == 0) return true;
        }
        return false;
    }

    public final boolean isSecondary() {
        if (reverseCmd) {
            if (type == 0) return true;
        } else {
            if (type == 1) return true;
        }
        return false;
    }
    
    public int getLabelWidth(Font font) {
        return font.stringWidth(this.label);
    }

    /**
     * Height is the font height alone, whatever the label.
     */
    public int getLabelHeight(Font font) {
        return font.getHeight();
    }
}
