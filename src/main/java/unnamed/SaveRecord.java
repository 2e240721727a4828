/*
 * A saved record with a name, a kind byte, a version string, count, level, timestamp, tag and two
 * private strings. It is written to and read from Data streams in one fixed field order. Both
 * constructors reset every field but name to defaults, and the no-argument one leaves name null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecord {

    public String name;
    byte kind;
    public String version;
    int count;
    int level;
    public long timestamp; 
    String tag;
    private String detail;
    private String extra;

    public SaveRecord() {
        reset();
    }

    public SaveRecord(String name) {
        this.name = name;
        reset();
    }

    /**
     * Defaults are version "0", empty strings and zero numbers, so every string field except name
     * can be written without a null.
     */
    private void reset() {
        this.kind = 0;
        this.version = "0";
        this.count = 0;
        this.level = 0;
        this.timestamp = 0L;
        this.tag = "";
        this.detail = "";
        this.extra = "";
    }

    public final void write(DataOutputStream output) throws IOException {
        // writeUTF throws NullPointerException on a null string, so name must be set before write.
        output.writeUTF(this.name);
        output.writeByte(this.kind);
        output.writeUTF(this.version);
        output.writeInt(this.count);
        output.writeInt(this.level);
        output.writeUTF(this.tag);
        // tag comes before timestamp on the stream. read mirrors this order exactly, so changing
        // either method alone breaks existing saved data.
        output.writeLong(this.timestamp);
        output.writeUTF(this.detail);
        output.writeUTF(this.extra);
    }

    public final void read(DataInputStream input) throws IOException {
        // read overwrites every field. Input that ends early throws EOFException and leaves the
        // record partly overwritten.
        this.name = input.readUTF();
        this.kind = input.readByte();
        this.version = input.readUTF();
        this.count = input.readInt();
        this.level = input.readInt();
        this.tag = input.readUTF();
        this.timestamp = input.readLong();
        this.detail = input.readUTF();
        this.extra = input.readUTF();
    }
}
