/*
 * Runs Lua scripts through Phone.page, which gives each script a context with the font, cache,
 * http and component libraries, the server's HOST and pause(). The checks live in the scripts as
 * Lua assert calls. Errors from wrong argument counts are caught with pcall and matched as plain
 * text. The http test also polls from Java for answers filled in by asynchronous callbacks, and
 * the pointer test calls a Lua function from Java and reads its results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each script library, called from Lua the way a page calls it; the scripts assert. */
public class ScriptTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void fontGivesCachedFontsWidthsAndStyles() {
        // Font.getFont hands back the same object for the same arguments, while getDefaultFont
        // gives a new one on each call. One or three arguments are accepted, but two raise the
        // argument-count error. substringWidth('xabcx', 1, 3) measures "abc" from offset 1, and
        // charsWidth('abc', 1, 1) measures the one char "b".
        Phone.page("local bold = Font.getFont(0, 1, 8)\n"
                + "assert(bold == Font.getFont(0, 1, 8) and Font.getFont(0) == Font.getFont(0))\n"
                + "assert(bold:isBold() and not bold:isPlain() and not bold:isItalic() and not bold:isUnderlined())\n"
                + "assert(bold:getStyle() == 1 and bold:getSize() == 8 and bold:getFace() == 0)\n"
                + "assert(bold:stringWidth('abc') == bold:substringWidth('xabcx', 1, 3))\n"
                + "assert(bold:charsWidth('abc', 1, 1) == bold:charWidth('b') and bold:getHeight() > 0)\n"
                + "assert(Font.getDefaultFont() ~= Font.getDefaultFont())\n"
                + "assert(Font.getDefaultFont():isPlain())\n"
                + "local ok, err = pcall(Font.getFont, 1, 2)\n"
                + "assert(not ok and string.find(err, 'Number of Arguments Error.', 1, true), err)\n"
                + "ok, err = pcall(bold.stringWidth, bold)\n"
                + "assert(not ok and string.find(err, 'Number of Arguments Error.', 1, true), err)");
    }

    @Test
    public void cacheKeepsStringsDataAndStreams() {
        // loadDataIO's length of 7 is writeUTF('x'), at 2 length bytes plus 1, then writeInt's 4.
        // Saving t/c from a loaded stream leaves that stream still readable from 'x'. The byte
        // table {104, 105} is stored as "hi". pause() separates the saves, so removeOldest drops
        // t/b once updateDate has refreshed t/a. removeAll with names removes only those entries,
        // and with none it removes t/e and t/f as well.
        Phone.page("assert(cache.saveStringData('t/a', 'hello', 'v1') and cache.hasCache('t/a'))\n"
                + "assert(cache.loadStringData('t/a') == 'hello' and cache.getVersion('t/a') == 'v1')\n"
                + "assert(cache.loadData('t/a') == 'hello')\n"
                + "local out = cache.createByteDataOS()\n"
                + "out:writeUTF('x') out:writeInt(7)\n"
                + "assert(cache.saveData('t/b', out, 'v2')) pause()\n"
                + "local input, length = cache.loadDataIO('t/b')\n"
                + "assert(length == 7 and input:readUTF() == 'x' and input:readInt() == 7)\n"
                + "local copy = cache.loadDataIO('t/b')\n"
                + "assert(cache.saveData('t/c', copy, 7, 'v3') and copy:readUTF() == 'x')\n"
                + "assert(cache.loadData('t/c') == cache.loadData('t/b'))\n"
                + "assert(cache.saveData('t/d', {104, 105}, 'v4') and cache.loadStringData('t/d') == 'hi')\n"
                + "pause() cache.updateDate('t/a')\n"
                + "cache.removeOldest()\n"
                + "assert(not cache.hasCache('t/b') and cache.hasCache('t/a'))\n"
                + "cache.removeAll('t/c', 't/d')\n"
                + "assert(not cache.hasCache('t/c') and not cache.hasCache('t/d'))\n"
                + "assert(cache.removeData('t/a') and not cache.removeData('t/a'))\n"
                + "cache.saveStringData('t/e', 'e', 'v5') cache.saveStringData('t/f', 'f', 'v6') cache.removeAll()\n"
                + "assert(not cache.hasCache('t/e') and not cache.hasCache('t/f'))\n"
                + "local ok, err = pcall(cache.hasCache)\n"
                + "assert(not ok and string.find(err, 'Number of Arguments', 1, true), err)");
    }

    @Test
    public void httpOpensReadsAndQueues() throws Exception {
        // The ksp/echo endpoint reports the method and each request header back as X-Echo- headers
        // and answers "echo:" plus the body, so 'body' gives 9 bytes. Calls missing an argument
        // fail with "Error at:" and the call's name. The two asynchronous requests report through
        // callbacks into the global answers table.
        Context context = Phone.page("local c = http.open(HOST .. 'ksp/echo')\n"
                + "assert(c:setRequestMethod('POST') and c:setRequestProperty('X-Test', 'yes'))\n"
                + "local out = c:openDataOutputStream()\n"
                + "out:writeString('body') out:close()\n"
                + "assert(c:getResponseCode() == 200 and c:getResponseMessage() == 'OK')\n"
                + "assert(c:getHeaderField('X-Echo-Method') == 'POST' and c:getHeaderField('X-Echo-X-Test') == 'yes')\n"
                + "assert(c:getLength() == 9 and c:getHeaderFieldInt('Content-Length', -1) == 9)\n"
                + "assert(c:getHeaderFieldKey(0) ~= nil)\n"
                + "assert(c:openDataInputStream():readAll() == 'echo:body' and c:close())\n"
                + "assert(http.open(HOST .. 'ksp/echo', 1) ~= nil)\n"
                + "local ok, err = pcall(c.setRequestMethod, c)\n"
                + "assert(not ok and string.find(err, 'Error at:setRequestMethod', 1, true), err)\n"
                + "ok, err = pcall(http.getResponseCode, http)\n"
                + "assert(not ok and string.find(err, 'Error at:getResponseCode', 1, true), err)\n"
                + "answers = {}\n"
                + "http.asynGet(HOST .. 'ksp/echo', {['X-A'] = 'b'}, function(code, text) answers.get = code .. text end)\n"
                + "local data = cache.createByteDataOS() data:writeString('queued')\n"
                + "http.asynPost(HOST .. 'ksp/echo', {}, function(code, text) answers.post = code .. text end, data)");
        ScriptObject answers = (ScriptObject) context.get("answers");
        // The callbacks run later, so the test polls until both have written. The GET sends no
        // body and comes back as "200echo:".
        Phone.waitFor(() -> answers.get("get") != null && answers.get("post") != null);
        assertEquals("200echo:", answers.get("get"));
        assertEquals("200echo:queued", answers.get("post"));
    }

    @Test
    public void pointerEventsReadFromScript() {
        Context context = Phone.page("function check(e) return e:isPressed(), e:isDragged(), e:isReleased(), e:getX(), e:getY() end");
        // A DRAGGED event at 5, 9 is wrapped for Lua, and the Lua numbers come back to Java as
        // doubles, 5.0 and 9.0.
        Object[] values = context.call(context.get("check"),
                new Object[] { PointEventAccessor.create(context, new PointerEvent(5, 9, PointerEvent.DRAGGED)) });
        assertEquals(Boolean.FALSE, values[0]);
        assertEquals(Boolean.TRUE, values[1]);
        assertEquals(Boolean.FALSE, values[2]);
        assertEquals(5.0, values[3]);
        assertEquals(9.0, values[4]);
    }
}
