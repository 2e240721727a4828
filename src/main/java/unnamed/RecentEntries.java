/*
 * Holds a fixed pool of 32 reusable Capture slots, of which count are in use, and turns them into
 * an array.
 */
package unnamed;

public final class RecentEntries {
    public StringCursor head;
    public Capture[] slots;
    public int count;
    public int length;
    public Arguments fmt;

    public RecentEntries() {
        this.slots = new Capture[32];
        for (int i = 0; i < 32; i++)
            this.slots[i] = new Capture();
    }

    public final Object[] snapshot() {
        // Returns null when no slot is in use.
        if (this.count <= 0)
            return null;
        Object[] buffer = new Object[this.count];
        for (int i = 0; i < this.count; i++) {
            // a length of -2 marks a position capture
            if (this.slots[i].length == -2) {
                // Position relative to head, e.g. head at 10 and start at 4 give 7.0.
                buffer[i] = new Double((this.head.position() - this.slots[i].start.position() + 1));
            } else {
                buffer[i] = this.slots[i].start.remaining().substring(0, this.slots[i].length);
            }
        }
        return buffer;
    }
}
