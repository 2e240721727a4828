/*
 * Builds one Lua page whose scroll panel holds a label that counts clicks, a text input, a
 * three-item choice and ten plain labels. Tests then drive the page through its own key and at
 * functions and read the Java panel's fields to check focus, offset and scrollbar. The page and
 * panel are static and shared by every test, and no test order is fixed, so each test first sets
 * the focus with at(...) instead of relying on what another test left. The last test runs one long
 * script that fails through Lua assert when any component or panel method answers wrongly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Script components in a scroll panel, moved through with keys and the pointer. */
public class ComponentTest {
    /**
     * The script context every helper calls into; it is built once in phone() and kept for all
     * tests.
     */
    private static Context page;
    /**
     * The Java panel behind the script's panel table, so tests can read vOffset, the focus index
     * and the scrollbar without going through script.
     */
    private static ScrollPanel panel;

    @BeforeClass
    public static void phone() throws Exception {
        // Runs once for the class; the page below needs the started phone for its ui calls.
        Phone.start();
        // Items are added in order button (index 0), input (1), choice (2), then the ten labels (3
        // to 12), so the last focus index is 12. The script's key passes the same action as both
        // key code and game action and sends a press then a release, so one call is one whole
        // keystroke; at sets the focus directly.
        page = Phone.page("panel = ui.createScrollPanel(0, 0, 160, 100, 6)\n"
                + "clicks = 0\n"
                + "button = ui.createLabel(150, 'button')\n"
                + "button:setActionListener(function() clicks = clicks + 1 end)\n"
                + "input = ui.createTextInput(150, 16)\n"
                + "choice = ui.createChoice(100, {'a', 'b', 'c'})\n"
                + "for _, item in ipairs({button, input, choice}) do panel:addComponent(item) end\n"
                + "for i = 1, 10 do panel:addComponent(ui.createLabel(150, 'line ' .. i)) end\n"
                + "panel:update()\n"
                + "function key(action) panel:keyPressed(action, action) panel:keyReleased(action, action) end\n"
                + "function at(item) panel:setCurrentComp(item) end");
        // The panel is reached through the script object's __native_instance value; a different
        // object behind the script panel fails here with a ClassCastException.
        panel = ((ScrollPanelComponent) ((ScriptObject) page.get("panel")).get("__native_instance")).panel;
    }

    private static void key(int action) {
        // The action travels as a script number made by Context.of, the same way a real key
        // reaches the script.
        page.call(page.get("key"), new Object[] { Context.of(action) });
    }

    private static void at(String item) {
        // The name must be a global of the page, such as button, input or choice, since the script
        // value is looked up by that name and handed to setCurrentComp.
        page.call(page.get("at"), new Object[] { page.get(item) });
    }

    @Test
    public void keysMoveTheFocusAndTheViewWithinItsEnds() {
        // Starting at the button gives a known focus of 0, whatever an earlier test left.
        at("button");
        assertEquals(0, panel.content.getFocusIndex());
        key(Canvas.DOWN);
        assertEquals(1, panel.content.getFocusIndex());
        // Thirty presses are far more than the twelve steps to the last item, so the loop also
        // checks that extra presses never push the offset past the scroll range.
        for (int i = 0; i < 30; i++) {
            key(Canvas.DOWN);
            assertTrue(panel.vOffset >= -panel.getScrollRange());
        }
        assertEquals(-panel.getScrollRange(), panel.vOffset);
        // Three form items plus ten labels give thirteen items, so the last index is 12.
        assertEquals(12, panel.content.getFocusIndex());
        assertTrue("the bar followed", panel.scrollbar.thumbOffset > 0);
        // Thirty presses back up likewise overshoot, and the offset must never rise above 0.
        for (int i = 0; i < 30; i++) {
            key(Canvas.UP);
            assertTrue(panel.vOffset <= 0);
        }
        assertEquals(0, panel.vOffset);
        assertEquals(0, panel.content.getFocusIndex());
    }

    @Test
    public void fireOnAButtonCallsItsScriptFunction() {
        at("button");
        // Fire on the focused label runs the action listener the script set.
        key(Canvas.FIRE);
        // Lua numbers come back as Double, so the count of one is compared as 1.0.
        assertEquals(1.0, page.get("clicks"));
    }

    @Test
    public void anOpenChoiceTakesLeftAndRight() {
        at("choice");
        // With the choice closed, RIGHT takes the focus on from index 2 to the first label at 3.
        key(Canvas.RIGHT);
        assertEquals("closed, right moves on", 3, panel.content.getFocusIndex());
        at("choice");
        // Fire opens the choice; the arrows then move its selection instead of the focus. From 'a'
        // the expected 'b' is reached only if the third RIGHT stays on 'c' (a, b, c, c) before
        // LEFT steps back to 'b'.
        key(Canvas.FIRE);
        key(Canvas.RIGHT);
        key(Canvas.RIGHT);
        key(Canvas.RIGHT);
        key(Canvas.LEFT);
        key(Canvas.FIRE);
        // Fetches getCurrentChoice from the choice's script object and calls it with the choice
        // itself as the first argument, as the script's colon syntax would; element 0 is the first
        // value returned.
        assertEquals("b", page.call(page.get("choice").getClass() == ScriptObject.class
                ? ((ScriptObject) page.get("choice")).get("getCurrentChoice") : null, new Object[] { page.get("choice") })[0]);
        // The second fire closed the choice, and the focus stayed on it.
        assertEquals(2, panel.content.getFocusIndex());
    }

    @Test
    public void anInputTakesTextFromThePhonesEditor() throws Exception {
        at("input");
        // Fire on a text input hands editing to the phone's own TextBox, so the test waits until
        // that box is the current display.
        key(Canvas.FIRE);
        Phone.waitFor(() -> Display.getDisplay(AppBase.midlet).getCurrent() instanceof TextBox);
        TextBox editor = (TextBox) Display.getDisplay(AppBase.midlet).getCurrent();
        editor.setString("typed");
        TextField input = (TextField) panel.content.getFocusedItem();
        // The input's private ok command is passed to its commandAction as if the user confirmed
        // the editor; the text must then be readable from script through getInputedText.
        input.commandAction((javax.microedition.lcdui.Command) Phone.field(input, "ok"), editor);
        assertEquals("typed", page.call(((ScriptObject) page.get("input")).get("getInputedText"),
                new Object[] { page.get("input") })[0]);
    }

    @Test
    public void aFlickCoastsAndAnOverscrollSpringsBack() throws Exception {
        at("button");
        KineticScroller scroller = (KineticScroller) Phone.field(panel, "scroller");
        // Pressing at y 90 and dragging to 50 moves the content up by 40, so the offset is -40 at
        // release, before any coasting.
        panel.handlePointer(new PointerEvent(50, 90, PointerEvent.PRESSED));
        panel.handlePointer(new PointerEvent(50, 70, PointerEvent.DRAGGED));
        panel.handlePointer(new PointerEvent(50, 50, PointerEvent.DRAGGED));
        panel.handlePointer(new PointerEvent(50, 50, PointerEvent.RELEASED));
        assertEquals(-40, panel.vOffset);
        // Two scroller steps after the quick drag must carry the offset on past -40.
        scroller.update();
        scroller.update();
        assertTrue("the flick goes on", panel.vOffset < -40);

        int range = panel.getScrollRange();
        // From the bottom end (-range), a 60-pixel drag down from y 0 to 60 leaves the offset at
        // 60 - range once released.
        panel.vOffset = -range;
        panel.handlePointer(new PointerEvent(50, 0, PointerEvent.PRESSED));
        panel.handlePointer(new PointerEvent(50, 60, PointerEvent.DRAGGED));
        panel.handlePointer(new PointerEvent(50, 60, PointerEvent.RELEASED));
        assertEquals("a long drag from the bottom stays where it was let go", 60 - range, panel.vOffset);

        panel.vOffset = 0;
        // From the top, a 30-pixel drag down (y 10 to 40) pulls the offset past its end to 30; the
        // pause before release keeps this part about the spring-back, not a flick.
        panel.handlePointer(new PointerEvent(50, 10, PointerEvent.PRESSED));
        panel.handlePointer(new PointerEvent(50, 40, PointerEvent.DRAGGED));
        Thread.sleep(400);
        panel.handlePointer(new PointerEvent(50, 40, PointerEvent.RELEASED));
        assertEquals(30, panel.vOffset);
        // Steps the scroller for up to three seconds until the offset is back at 0; the assertion
        // after the loop fails if it never gets there.
        long end = System.currentTimeMillis() + 3000;
        while (panel.vOffset != 0 && System.currentTimeMillis() < end) {
            scroller.update();
            Thread.sleep(10);
        }
        assertEquals(0, panel.vOffset);
    }

    @Test
    public void everyComponentAndPanelMethodAnswersFromScript() {
        GraphicsHolder holder = new GraphicsHolder();
        // A 200 by 200 image gives the script a Graphics to paint into without a screen; the
        // script reaches it as the global g.
        holder.graphics = Image.createImage(200, 200).getGraphics();
        page.set("g", ScriptWrapper.wrap(page, holder));
        // Any failed assert raises an error out of page.run and fails the test. Notable checks:
        // setContentIndex(5) on a two-item choice leaves 'b', the last item; the panel counts ten
        // added items and nine after one is removed; setAutoScrollBar(false) with update() leaves
        // a bar width of 0; keyPressed(55, 0) on the focused label reaches its key listener; and a
        // removed component's getID must fail under pcall.
        page.run("local c = ui.createLabel(100, 'x')\n"
                + "c:setX(5) c:setY(6)\n"
                + "assert(c:getX() == 5 and c:getY() == 6 and c:getWidth() == 100 and c:getHeight() > 0)\n"
                + "c:setVisible(false) assert(not c:isVisible()) c:setVisible(true)\n"
                + "c:setEnable(false) assert(not c:isEnable()) c:setEnable(true)\n"
                + "c:setHgap(3) c:setVgap(4) assert(c:getHgap() == 3 and c:getVgap() == 4) c:setAnchor(1)\n"
                + "local f = Font.getFont(0, 1, 8) c:setContentFont(f) assert(c:getContentFont() == f)\n"
                + "for _, n in ipairs({'ForeGroundColor', 'BackGroundColor', 'FocusedForeGroundColor',\n"
                + "    'FocusedBackGroundColor', 'BorderColor', 'BorderSize', 'MarginSize', 'PaddingSize'}) do\n"
                + "  c['set' .. n](c, 7) assert(c['get' .. n](c) == 7, n)\n"
                + "end\n"
                + "c:setFillBGcolor(true) assert(c:getFillBGColor())\n"
                + "c:setFillFocusedBGcolor(false) assert(not c:getFillFocusedBGColor()) c:setFillFocusedBGcolor(true)\n"
                + "local clicks = 0 c:setActionListener(function() clicks = clicks + 1 end)\n"
                + "c:sendClickEvent() assert(clicks == 1)\n"
                + "keys = 0 c:setKeyListener(function(k) keys = k end)\n"
                + "assert(not pcall(c.setKeyListener, c, 1) and not pcall(c.getInputedText, c))\n"
                + "local t = ui.createBorderedInput(50, 10, 8, 0) t:setContent('abc') assert(t:getInputedText() == 'abc')\n"
                + "local ch = ui.createImageChoice(50, {'/res/login/ok.png', '/res/login/login.png'})\n"
                + "ch:setContentIndex(1)\n"
                + "local s = ui.createChoice(50, {'a', 'b'}) s:setContentIndex(5) assert(s:getCurrentChoice() == 'b')\n"
                + "local l = ui.createImageText(80, 'wide text') l:setFixedSize(false)\n"
                + "local p = ui.createScrollPanel(10, 20, 100, 50, 6)\n"
                + "for _, item in ipairs({c, t, ch, s, l, ui.createProgressBar(60, 50), ui.createImageView('/res/login/ok.png'),\n"
                + "    ui.createImageLabel('/res/login/ok.png'), ui.createImageToggle('/res/login/ok.png', '/res/login/login.png'),\n"
                + "    ui.createTextInput(60, 10)}) do p:addComponent(item) end\n"
                + "p:update()\n"
                + "assert(l:getWidth() < 80, 'a label not of fixed size takes its text width')\n"
                + "assert(p:getComponentsCount() == 10 and p:getX() == 10 and p:getY() == 20 and p:getWidth() == 100)\n"
                + "assert(p:getTotalScrollHeight() > 0 and p:getScrollHeight() == 0 and p:getBarWidth() > 0)\n"
                + "p:setCurrentIndex(1) assert(p:getCurrentIndex() == 1 and p:getFocusedComponent() == t)\n"
                + "p:setCurrentCompID(s:getID()) assert(p:getFocusedComponent() == s and p:getComponentByID(c:getID()) == c)\n"
                + "local range = p:getTotalScrollHeight() p:extendScorllHeight(10) assert(p:getTotalScrollHeight() == range + 10)\n"
                + "p:setLayout(p:getLayout()) p:setBGColor(1) p:setFillBGColor(false) p:setAnchor(20) p:setScrollBarOffset(1, 1)\n"
                + "p:setScrollBar('/res/ui/item/bartop.png', '/res/ui/item/barbottom.png', '/res/ui/item/barcent.png', '/res/ui/item/barfill.png')\n"
                + "p:paintAllComponents(g) p:paintAllComponents(g, true) p:paint(g)\n"
                + "p:disableScrollBar() assert(p:getBarWidth() == 0) p:enableScrollBar(1) assert(p:getBarWidth() > 0)\n"
                + "p:setAutoScrollBar(false) p:update() assert(p:getBarWidth() == 0)\n"
                + "p:setCurrentComp(c) assert(p:keyPressed(55, 0) and keys == 55)\n"
                + "p:setFocused(true) assert(p:isFocused()) p:setVisible(false) assert(not p:isVisible()) p:repaint()\n"
                + "p:setPosition(0, 0) assert(p:pointerPressed(5, 5) ~= nil and p:pointerDragged(5, 6) ~= nil and p:pointerReleased(5, 6) ~= nil)\n"
                + "p:removeComonent(c) assert(p:getComponentsCount() == 9)\n"
                + "assert(not pcall(c.getID, c), 'a removed component is let go')\n"
                + "p:removeAllComponents() assert(p:getComponentsCount() == 0)\n");
    }
}
