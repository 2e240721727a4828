/*
 * Checks the record-store cache and the binary record formats. CacheManager is a singleton, and
 * one test clears its static instance by reflection so that getInstance builds a fresh manager,
 * which must find the earlier saves in the record store. The other tests build byte streams by
 * hand with DataOutputStream and read them back through SaveRecord, PackedRecord with its
 * PropertyMap, TableBase and NetworkNotifier.readBytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store and the record formats. */
public class StorageTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    /**
     * Turns what was written into a stream that reads it from the start.
     */
    private static DataInputStream in(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void theCacheKeepsDataInTheRecordStoreAndRemovesTheOldestFirst() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        // The 5 ms sleeps keep each save's millisecond timestamp distinct. s/a is then given the
        // newest timestamp, so s/b is the oldest and removeOldest drops it.
        assertTrue(cache.saveData("s/a", new byte[] { 1 }, "v1"));
        Thread.sleep(5);
        cache.saveData("s/b", new byte[] { 2 }, "v1");
        Thread.sleep(5);
        cache.saveData("s/c", new byte[] { 3, 4 }, "v2");
        SaveRecord record = cache.getRecord("s/a");
        Thread.sleep(5);
        record.timestamp = System.currentTimeMillis();
        cache.updateRecord(record);
        cache.removeOldest();
        assertFalse(cache.hasCache("s/b"));

        // A new manager finds what the old one kept: it is in the record store, not in memory.
        Phone.field(cache, "ids");
        // Clearing the static instance makes getInstance build a new manager, which has to read
        // the entries back from the record store.
        java.lang.reflect.Field instance = CacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CacheManager again = CacheManager.getInstance();
        assertArrayEquals(new byte[] { 3, 4 }, again.loadData("s/c"));
        assertEquals("v2", again.getRecord("s/c").version);
        // The stored timestamp is the one set through updateRecord.
        assertEquals(record.timestamp, again.getRecord("s/a").timestamp);
        assertTrue(again.removeData("s/a"));
        assertNull(again.loadData("s/a"));
        assertNull(again.getRecord("s/a"));
    }

    @Test
    public void aSaveRecordReadsBackWhatItWrote() throws Exception {
        // Writing, then reading into an empty record, must give back the name, version, timestamp
        // and tag.
        SaveRecord record = new SaveRecord("name");
        record.version = "3";
        record.timestamp = 42;
        record.tag = "t";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        record.write(new DataOutputStream(bytes));
        SaveRecord copy = new SaveRecord();
        copy.read(in(bytes));
        assertEquals("name", copy.name);
        assertEquals("3", copy.version);
        assertEquals(42, copy.timestamp);
        assertEquals("t", copy.tag);
    }

    @Test
    public void aPropertyMapReadsEveryTagAndPackedRecordsAroundIt() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The layout PackedRecord reads: four UTF strings, the third being the path, then an int
        // count of 19 entries. Each entry is a UTF key, a tag byte and a value of the kind the tag
        // names.
        out.writeUTF("name");
        out.writeUTF("type");
        out.writeUTF("path");
        out.writeUTF("info");
        out.writeInt(19);
        String[] keys = { "z", "bool", "byte", "char", "short", "int", "long", "float", "double", "string", "bytes",
                "shorts", "chars", "ints", "longs", "floats", "doubles", "strings", "table" };
        // Tag 0 carries no value and is not stored, which is why the map ends up with 18 of the 19
        // keys.
        out.writeUTF("z");
        out.writeByte(0);
        out.writeUTF("bool");
        out.writeByte(1);
        out.writeBoolean(true);
        out.writeUTF("byte");
        out.writeByte(2);
        out.writeByte(-3);
        out.writeUTF("char");
        out.writeByte(3);
        out.writeChar('c');
        out.writeUTF("short");
        out.writeByte(4);
        out.writeShort(300);
        out.writeUTF("int");
        out.writeByte(5);
        out.writeInt(70000);
        out.writeUTF("long");
        out.writeByte(6);
        out.writeLong(1L << 40);
        out.writeUTF("float");
        out.writeByte(7);
        out.writeFloat(1.5f);
        out.writeUTF("double");
        out.writeByte(8);
        out.writeDouble(2.5);
        out.writeUTF("string");
        out.writeByte(9);
        out.writeUTF("text");
        // Tag 10 is a short length, then that many raw bytes.
        out.writeUTF("bytes");
        out.writeByte(10);
        out.writeShort(2);
        out.write(new byte[] { 7, 8 });
        // Tags 11 to 16 are arrays with a short count. The one element is a short for 11, a char
        // for 12, a long for 14, and a 4-byte int 6 for 13, 15 and 16. The map is expected to give
        // back 6 as an int, a float and a double.
        for (int tag = 11; tag <= 16; tag++) {
            out.writeUTF(keys[tag]);
            out.writeByte(tag);
            out.writeShort(1);
            if (tag == 11) {
                out.writeShort(5);
            } else if (tag == 12) {
                out.writeChar('x');
            } else if (tag == 14) {
                out.writeLong(9);
            } else {
                out.writeInt(6);
            }
        }
        // Tag 17 is a short count of UTF strings.
        out.writeUTF("strings");
        out.writeByte(17);
        out.writeShort(1);
        out.writeUTF("s");
        // Tag 18 is a table: a short count of 2 blocks, each an int count of entries in the same
        // key, tag and value form. Both blocks land in one table, with a mapped to "1" and b to
        // "2".
        out.writeUTF("table");
        out.writeByte(18);
        out.writeShort(2);
        out.writeInt(1);
        out.writeUTF("a");
        out.writeByte(9);
        out.writeUTF("1");
        out.writeInt(1);
        out.writeUTF("b");
        out.writeByte(9);
        out.writeUTF("2");
        out.writeByte(0);
        out.writeUTF("end");
        PackedRecord packed = new PackedRecord(in(bytes));
        assertEquals("path", packed.path);
        PropertyMap map = packed.payload;
        assertEquals("an unknown tag reads no value", 18, map.size());
        assertTrue(map.getBoolean("bool"));
        assertEquals((byte) -3, map.get("byte"));
        assertEquals('c', map.get("char"));
        assertEquals((short) 300, map.get("short"));
        assertEquals(70000, map.get("int"));
        assertEquals(1L << 40, map.get("long"));
        assertEquals(1.5f, map.get("float"));
        assertEquals(2.5, map.getDouble("double"), 0);
        assertEquals("text", map.getString("string"));
        assertArrayEquals(new byte[] { 7, 8 }, (byte[]) map.get("bytes"));
        assertArrayEquals(new short[] { 5 }, (short[]) map.get("shorts"));
        assertArrayEquals(new char[] { 'x' }, (char[]) map.get("chars"));
        assertArrayEquals(new int[] { 6 }, (int[]) map.get("ints"));
        assertArrayEquals(new long[] { 9 }, (long[]) map.get("longs"));
        assertEquals(6f, ((float[]) map.get("floats"))[0], 0);
        assertEquals(6.0, ((double[]) map.get("doubles"))[0], 0);
        assertArrayEquals(new String[] { "s" }, (String[]) map.get("strings"));
        assertEquals("two blocks merge into one table", "2", map.getTable("table").getString("b"));
        // keys() follows insertion order, and z, which was not stored, does not appear.
        Enumeration order = map.keys();
        assertEquals("bool", order.nextElement());
        assertEquals("byte", order.nextElement());
    }

    @Test
    public void aTableKeepsInsertionOrderAndMovesARepeatedKeyLast() {
        // Putting a key again moves it to the end, so the order becomes b, a.
        TableBase table = new TableBase();
        table.put("a", "1");
        table.put("b", "2");
        table.put("a", "3");
        Enumeration keys = table.keys();
        assertEquals("b", keys.nextElement());
        assertEquals("a", keys.nextElement());
        table.remove("b");
        assertEquals(1, table.size());
        assertFalse(table.containsKey("b"));
    }

    @Test
    public void readBytesReadsExactlyTheLength() throws Exception {
        byte[] data = new byte[3000];
        data[2999] = 9;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // A length of 2000 reads exactly that many of the 3000 bytes. -1 reads the remaining 1000,
        // whose index 999 is the 9 written at 2999. Asking for 3 bytes from a 2-byte stream throws
        // IOException.
        assertEquals(2000, NetworkNotifier.readBytes(in, 2000, null).length);
        assertEquals(9, NetworkNotifier.readBytes(in, -1, null)[999]);
        try {
            NetworkNotifier.readBytes(new DataInputStream(new ByteArrayInputStream(new byte[2])), 3, null);
            throw new AssertionError("a short answer must fail");
        } catch (IOException expected) {
            // ended early
        }
    }
}
