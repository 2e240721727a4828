/*
 * Calls library pieces directly through their public calls: collision maps read from the cache,
 * text wrapping and tokenizing, recent-entry snapshots, child arrays of Lua tables, container
 * painting, alignment, the semaphore, the listener registry, and commands and cells. Phone.start()
 * runs once before the tests, which use the app's CacheManager and FontHolder font. Some tests set
 * fields by hand, or reach private ones by reflection, to build a state directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The library pieces the app does not call yet, through their public calls. */
public class PiecesTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    /** A 4 x 5 map of 10 px cells; cell [1][2] is blocked. */
    private static void map(String name, String format, String type) throws Exception {
        // The header comes first: the format and the collision type as UTF strings, then four
        // shorts (4, 5, 10, 10). Then comes one byte per cell, row by row, with 1 for the blocked
        // cell. The bytes are cached under the given name with version "1".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(format);
        out.writeUTF(type);
        out.writeShort(4);
        out.writeShort(5);
        out.writeShort(10);
        out.writeShort(10);
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 5; c++) {
                out.writeByte(r == 1 && c == 2 ? 1 : 0);
            }
        }
        CacheManager.getInstance().saveData(name, bytes.toByteArray(), "1");
    }

    @Test
    public void aCollisionMapLoadsCellsAndKeepsRegions() throws Exception {
        map("maps/level.bin", "qk-map1.0", "cell");
        CollisionMap map = new CollisionMap(new ResourceLoader("maps/"));
        assertTrue("a .map name loads the .bin", map.load("level.map"));
        assertFalse(map.isFree(1, 2));
        assertTrue(map.isFree(0, 0));
        assertFalse("out of bounds is blocked", map.isFree(4, 0));
        // Cells are numbered row by row across 5 columns, so row 1, column 2 is 1 * 5 + 2 = 7. The
        // 20 cells end at index 19, so 20 is out of range.
        assertEquals(7, map.toIndex(1, 2));
        assertFalse(map.isFreeIndex(7));
        assertTrue(map.isFreeIndex(8));
        assertFalse(map.isFreeIndex(20));
        // toRow and toCol take pixels: 25 px lies in row 2 of 10 px cells, and a negative pixel
        // gives -1.
        assertEquals(2, map.toRow(25));
        assertEquals(-1, map.toCol(-1));

        // A 10 x 10 px region at the origin takes the four cells 0, 1, 5 and 6, so its far edge
        // counts into the next cell. Those cells stop being free, but the region itself may still
        // pass through them.
        map.addRegion("r", 0, 0, 10, 10);
        assertFalse(map.isFree(1, 1));
        assertTrue(map.isPassable("r", 1, 1));
        assertFalse(map.isPassable("other", 1, 1));
        assertArrayEquals(new int[] { 0, 1, 5, 6 }, map.getRegionIndices("r"));
        assertFalse("the blocked cell below the region's right edge", map.canMoveDown("r", 10));
        assertFalse("up from row 0 leaves the map", map.canMoveUp("r", 5));
        assertFalse(map.canMoveLeft("nobody", 1));
        // Adding a region under a name already in use moves it: 20, 20 at 5 x 5 px lands in one
        // cell, and the old four are released.
        map.addRegion("r", 20, 20, 5, 5);
        assertTrue("moving a region frees its old cells", map.isFree(0, 0));
        assertEquals(1, map.getRegionCells("r").length);
        assertNull(map.getRegionCells("nobody"));

        // load returns false for a format string naming a later version, for a collision type
        // other than "cell", and for a null name.
        map("maps/new.bin", "qk-map1.5", "cell");
        assertFalse("a newer version", map.load("maps/new.bin"));
        map("maps/poly.bin", "qk-map1.0", "poly");
        assertFalse("another collision type", map.load("maps/poly.bin"));
        assertFalse(map.load(null));
    }

    @Test
    public void textWrapsByWordsNewlinesAndCharacters() {
        // The width fits exactly "aa bb", so the third word starts a new line. A newline breaks
        // the line. A word wider than the line is cut by characters, here 7 w into 3, 3 and 1.
        Font font = FontHolder.font;
        int width = font.stringWidth("aa bb");
        assertEquals(new Vector<String>(java.util.Arrays.asList("aa bb", "cc")), TextWrapper2.wrap("aa bb cc", font, width, 0));
        assertEquals(java.util.Arrays.asList("aa", "bb"), TextWrapper2.wrap("aa\nbb", font, width, 0));
        int three = font.stringWidth("www");
        assertEquals(java.util.Arrays.asList("www", "www", "w"), TextWrapper2.wrap("wwwwwww", font, three, 0));
        // The last argument caps the lines: six one-letter words at one letter's width would need
        // six lines, but only 2 come back.
        assertEquals(2, TextWrapper2.wrap("a b c d e f", font, font.stringWidth("a"), 2).size());
        // separator holds the run of separator characters that ended the last token, so "\r\n"
        // comes back as one. After the last token it is null.
        Tokenizer tokens = new Tokenizer("a b\r\nc", " \r\n");
        assertEquals("a", tokens.nextToken());
        assertEquals(" ", tokens.separator);
        assertEquals("b", tokens.nextToken());
        assertEquals("\r\n", tokens.separator);
        assertEquals("c", tokens.nextToken());
        assertNull(tokens.separator);
    }

    @Test
    public void recentEntriesSnapshotPositionsAndSubstrings() {
        RecentEntries entries = new RecentEntries();
        assertNull(entries.snapshot());
        // The fields are set by hand: a head at offset 5 and two slots, one with a negative length
        // and one covering offsets 6 to 8 of "hello world".
        entries.head = new StringCursor("hello world", 5);
        entries.slots[0].start = new StringCursor("hello world", 2);
        entries.slots[0].length = -2;
        entries.slots[1].start = new StringCursor("hello world", 6);
        entries.slots[1].length = 3;
        entries.count = 2;
        // The first slot snapshots as the number 4.0 and the second as its substring, "wor". With
        // no entries, snapshot() returns null.
        assertArrayEquals(new Object[] { 4.0, "wor" }, entries.snapshot());
    }

    @Test
    public void childrenOfAScriptListComeInOrder() {
        Context context = new Context("t");
        context.run("list = {{}, {}}");
        ScriptObject list = (ScriptObject) context.get("list");
        // Lua lists start at 1, so array index 1 holds the table's element 2.
        ScriptObject[] children = BaseRenderer.toChildArray(list);
        assertEquals(2, children.length);
        assertEquals(list.get(Context.of(2)), children[1]);
    }

    /** Records where it was painted. */
    private static final class Box extends Container2 {
        /**
         * The translation offsets seen on each paint, x then y.
         */
        final Vector<Integer> at = new Vector<Integer>();

        Box(int x, int y, int width) {
            // Height is fixed at 5, so only the width decides whether the container skips the box.
            setBounds(x, y, width, 5);
        }

        public void paint(Graphics g) {
            this.at.add(g.getTranslateX());
            this.at.add(g.getTranslateY());
        }
    }

    @Test
    public void aComponentContainerPaintsEachChildAtItsPlace() throws Exception {
        // The children vector is private to the container, so the boxes are added by reflection.
        ComponentContainer container = new ComponentContainer();
        Box shown = new Box(3, 4, 10);
        Box empty = new Box(1, 1, 0);
        ((Vector) Phone.field(container, "children")).add(shown);
        ((Vector) Phone.field(container, "children")).add(empty);
        Graphics g = Image.createImage(20, 20).getGraphics();
        container.paint(g);
        // The container translates to each child's x and y before painting it and undoes that
        // afterwards, so the graphics ends back at 0.
        assertEquals(java.util.Arrays.asList(3, 4), shown.at);
        assertTrue("a child without width is skipped", empty.at.isEmpty());
        assertEquals(0, g.getTranslateX());
        assertFalse(container.isSelectable());
    }

    @Test
    public void alignmentPicksLeftRightOrCentre() {
        // With both LEFT and RIGHT set, left wins and gives 0. RIGHT gives 100 - 51 = 49, and
        // HCENTER gives half of that, 24.
        assertEquals(0, Alignment.alignX(100, 51, Graphics.LEFT | Graphics.RIGHT));
        assertEquals(49, Alignment.alignX(100, 51, Graphics.RIGHT));
        assertEquals(24, Alignment.alignX(100, 51, Graphics.HCENTER));
        assertEquals(0, Alignment.alignY(100, 51, Graphics.TOP));
        assertEquals(49, Alignment.alignY(100, 51, Graphics.BOTTOM));
        // VCENTER halves 40 - 51 = -11 and rounds down to -6, where Java's -11 / 2 would give -5.
        assertEquals("rounds down", -6, Alignment.alignY(40, 51, Graphics.VCENTER));
    }

    @Test
    public void aSemaphoreLetsOneHolderInEvenWhenAWaiterIsInterrupted() throws Exception {
        // The test thread holds the lock. The other thread blocks in acquire, is interrupted while
        // waiting, and must still stay out until release. The 100 ms sleeps give it time to block
        // and to react to the interrupt.
        Semaphore lock = new Semaphore();
        lock.acquire();
        boolean[] in = new boolean[2];
        Thread other = new Thread(() -> {
            lock.acquire();
            in[0] = true;
            in[1] = Thread.currentThread().isInterrupted();
            lock.release();
        });
        other.start();
        Thread.sleep(100);
        other.interrupt();
        Thread.sleep(100);
        assertFalse("the holder still has the lock", in[0]);
        lock.release();
        other.join(2000);
        // After the release the other thread gets in, and its interrupt flag is still set when
        // acquire returns.
        assertTrue("it got the lock and kept its interrupt", in[0] && in[1]);
    }

    @Test
    public void unregisteringAListenerDropsTheIdsLeftEmpty() {
        ListenerRegistry registry = new ListenerRegistry();
        Container a = new Container();
        Container b = new Container();
        // The listener lists are filled directly: a is in "one" twice and in "two" beside b.
        Vector<Container> one = new Vector<Container>(java.util.Arrays.asList(a, a));
        Vector<Container> two = new Vector<Container>(java.util.Arrays.asList(a, b));
        registry.listeners.put("one", one);
        registry.listeners.put("two", two);
        // Each unregister call takes one occurrence of a from each list, and unregister(null)
        // changes nothing here. Once "one" is left empty, its id is dropped from the map.
        registry.unregister(a);
        registry.unregister(null);
        assertEquals("added twice, stays once", 1, one.size());
        registry.unregister(a);
        assertFalse(registry.listeners.containsKey("one"));
        assertEquals(java.util.Arrays.asList(b), registry.listeners.get("two"));
    }

    @Test
    public void commandsAndCellsTellTheirKinds() {
        // The command kind byte: 0 is primary, 1 secondary, 2 neither. The label width is the
        // font's width of the label text.
        assertTrue(new Command("ok", (byte) 0).isPrimary());
        assertTrue(new Command("back", (byte) 1).isSecondary());
        Command other = new Command("x", (byte) 2);
        assertFalse(other.isPrimary() || other.isSecondary());
        assertEquals(FontHolder.font.stringWidth("ok"), new Command("ok", (byte) 0).getLabelWidth(FontHolder.font));
        // Cell kinds go by the third argument: 0 pressed, 1 released, 2 neither. copyTo carries
        // the kind and the game action, 2, into the target.
        Cell cell = new Cell(1, 2, (byte) 0);
        Cell copy = new Cell(0, 0, (byte) 2);
        assertFalse(copy.isPressed() || copy.isReleased());
        cell.copyTo(copy);
        assertTrue(copy.isPressed());
        assertEquals(2, copy.gameAction);
        assertTrue(new Cell(0, 0, (byte) 1).isReleased());
    }
}
