/*
 * String-keyed map built on TableBase, with typed put and get helpers and a reader that fills it
 * from a binary stream. readFrom reads an int entry count, then for each entry a UTF key, a type
 * byte and a value laid out by that type. Type 18 holds nested tables, read by recursive calls.
 * The typed getters cast whatever is stored, so asking for the wrong type throws
 * ClassCastException. equals compares sizes and then the value for each key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

public final class PropertyMap extends TableBase {
    public final void putBoolean(String key, boolean value) {
        this.put(key, new Boolean(value));
    }

    public final void putDouble(String key, double value) {
        this.put(key, new Double(value));
    }

    public final void putString(String key, String value) {
        // The value is copied into a new String, so a null value throws NullPointerException here.
        this.put(key, new String(value));
    }

    public final void putBytes(String key, byte[] value) {
        this.put(key, value);
    }

    public final void putTable(String key, PropertyMap value) {
        this.put(key, value);
    }

    public final boolean getBoolean(String key) {
        return ((Boolean)this.get(key)).booleanValue();
    }

    public final double getDouble(String key) {
        return ((Double)this.get(key)).doubleValue();
    }

    public final String getString(String key) {
        return (String)this.get(key);
    }

    public final PropertyMap getTable(String key) {
        return (PropertyMap)this.get(key);
    }

    public final Object getObject(String key) {
        return this.get(key);
    }

    /**
     * Lengths are signed 16-bit, so an array holds at most 32767 elements. A negative length is
     * reported as an IOException rather than failing later at array creation.
     */
    private static short readArrayLength(DataInputStream stream) throws IOException {
        short length = stream.readShort();
        if(length < 0) {
            throw new IOException("Negative array length: " + length);
        }

        return length;
    }

    public final void readFrom(DataInputStream stream) throws IOException {
        // A count of zero or less reads no entries.
        int length = stream.readInt();

        for(int i = 0; i < length; ++i) {
            String key = stream.readUTF();
            byte type = stream.readByte();
            // Codes 1 to 8 are single boxed primitives, 9 is a string, and 10 to 17 are arrays,
            // each preceded by a short length. There is no default branch, so an unknown code
            // stores nothing and reads no value, and the next key is read from the bytes that
            // follow.
            switch(type) {
                case 1:
                    this.putBoolean(key, stream.readBoolean());
                    break;
                case 2:
                    this.put(key, new Byte(stream.readByte()));
                    break;
                case 3:
                    this.put(key, new Character(stream.readChar()));
                    break;
                case 4:
                    this.put(key, new Short(stream.readShort()));
                    break;
                case 5:
                    this.put(key, new Integer(stream.readInt()));
                    break;
                case 6:
                    this.put(key, new Long(stream.readLong()));
                    break;
                case 7:
                    this.put(key, new Float(stream.readFloat()));
                    break;
                case 8:
                    this.putDouble(key, stream.readDouble());
                    break;
                case 9:
                    this.putString(key, stream.readUTF());
                    break;
                case 10:
                    short byteLength = readArrayLength(stream);
                    byte[] bytes = new byte[byteLength];
                    // A zero length skips the read and stores an empty array.
                    if(byteLength > 0) {
                        stream.readFully(bytes, 0, byteLength);
                    }

                    this.put(key, bytes);
                    break;
                case 11:
                    short i16Length = readArrayLength(stream);
                    short[] i16s = new short[i16Length];
                    if(i16Length > 0) {
                        for(int j = 0; j < i16Length; ++j) {
                            i16s[j] = stream.readShort();
                        }
                    }

                    this.put(key, i16s);
                    break;
                case 12:
                    short chLength = readArrayLength(stream);
                    char[] chars = new char[chLength];
                    if(chLength > 0) {
                        for(int j = 0; j < chLength; ++j) {
                            chars[j] = stream.readChar();
                        }
                    }

                    this.put(key, chars);
                    break;
                case 13:
                    short i32Length = readArrayLength(stream);
                    int[] i32s = new int[i32Length];
                    if(i32Length > 0) {
                        for(int j = 0; j < i32Length; ++j) {
                            i32s[j] = stream.readInt();
                        }
                    }

                    this.put(key, i32s);
                    break;
                case 14:
                    short i64Length = readArrayLength(stream);
                    long[] i64s = new long[i64Length];
                    if(i64Length > 0) {
                        for(int j = 0; j < i64Length; ++j) {
                            i64s[j] = stream.readLong();
                        }
                    }

                    this.put(key, i64s);
                    break;
                case 15:
                    short fLength = readArrayLength(stream);
                    float[] floats = new float[fLength];
                    if(fLength > 0) {
                        for(int j = 0; j < fLength; ++j) {
                            // Each element is read as a 4-byte int and converted, so every value
                            // is a whole number; a stored int 7 becomes 7.0f.
                            floats[j] = (float)stream.readInt();
                        }
                    }

                    this.put(key, floats);
                    break;
                case 16:
                    short dLength = readArrayLength(stream);
                    double[] doubles = new double[dLength];
                    if(dLength > 0) {
                        for(int j = 0; j < dLength; ++j) {
                            // As with the float case, each element is a 4-byte int converted to
                            // double, so an int 7 becomes 7.0.
                            doubles[j] = (double)stream.readInt();
                        }
                    }

                    this.put(key, doubles);
                    break;
                case 17:
                    short strLength = readArrayLength(stream);
                    String[] strs = new String[strLength];
                    if(strLength > 0) {
                        for(int j = 0; j < strLength; ++j) {
                            strs[j] = stream.readUTF();
                        }
                    }

                    this.put(key, strs);
                    break;
                case 18:
                    // Each readFrom call below reads its own int count and entries into the same
                    // table, so the nested table merges blockCount blocks. A zero or negative count
                    // reads none.
                    short blockCount = stream.readShort();
                    PropertyMap table = new PropertyMap();

                    for(int k = 0; k < blockCount; ++k) {
                        table.readFrom(stream);
                    }

                    this.put(key, table);
            }
        }

    }

    public final int size() {
        return super.size();
    }

    public final Enumeration keys() {
        return super.keys();
    }

    /**
     * Array values are compared with Object.equals, which is identity. Two maps that each read the
     * same byte array from a stream are therefore not equal.
     */
    public final boolean equals(Object obj) {
        if(!(obj instanceof PropertyMap)) {
            return false;
        } else {
            PropertyMap other = (PropertyMap)obj;
            if(other.size() != this.size()) {
                return false;
            } else {
                Enumeration en = this.keys();

                Object key;
                do {
                    if(!en.hasMoreElements()) {
                        return true;
                    }

                    key = en.nextElement();
                } while(this.get(key).equals(other.get(key)));

                return false;
            }
        }
    }
}
