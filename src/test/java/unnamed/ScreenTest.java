/*
 * Drives the screen manager with the real login screen and with ProbeScreen instances. It covers
 * the soft keys and the login form, key and pointer input turned into cells and pointer events,
 * soft-key menus, AlertManager dialogs, and the UIUtil drawing helpers. phone() brings the app to
 * its login screen once for the class. Each ProbeScreen registers itself with the manager when
 * built, and each probe test calls initialize() on its probes at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenTest {
    /**
     * Raw key codes sent for the left and right soft keys.
     */
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.toLogin();
    }

    @Test
    public void theLoginScreensCommandsAreChosenFromTheSoftKeys() throws Exception {
        LoginScreen login = (LoginScreen) AppBase.manager.current();
        // The right soft key on the login screen opens a question dialog. A second press answers
        // no, which closes the dialog and leaves the login screen current.
        Phone.key(RIGHT_SOFT);
        assertEquals("\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f", Phone.dialog());
        Phone.key(RIGHT_SOFT);
        assertNull("no closes the question", Phone.dialog());
        assertSame(login, AppBase.manager.current());

        // Left soft then fire opens the form holding cmNetButton, and right soft goes back to the
        // form with loginButton. Phone.shown waits until the form holds the item and the screen's
        // state is 0.
        Phone.key(LEFT_SOFT);
        Phone.press(Canvas.FIRE);
        Phone.shown(login, "cmNetButton");
        Phone.key(RIGHT_SOFT);
        Phone.shown(login, "loginButton");

        // Two downs and fire in the left soft key's menu open a LoadingScreen, and the "about"
        // task config then has state 3.
        Phone.key(LEFT_SOFT);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> AppBase.manager.current() instanceof LoadingScreen);
        assertEquals(3, TaskConfigStore.getInstance().find("about").state);
    }

    @Test
    public void keysBecomeCellsAndThePointerBecomesEvents() throws Exception {
        ProbeScreen probe = new ProbeScreen();
        int[] actions = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };
        // press sends a press and then a release, so five actions give ten cells: pressed ones at
        // even positions, released ones at odd ones. Each pressed cell carries the action and the
        // canvas key code for it.
        for (int action : actions) {
            Phone.press(action);
        }
        assertEquals(10, probe.cells.size());
        for (int i = 0; i < actions.length; i++) {
            Cell pressed = probe.cells.get(2 * i);
            Cell released = probe.cells.get(2 * i + 1);
            assertEquals(actions[i], pressed.gameAction);
            assertEquals(AppBase.manager.canvas.getKeyCode(actions[i]), pressed.keyCode);
            assertTrue(pressed.isPressed() && released.isReleased());
        }
        // Pointer calls reach the probe's handlePointer as pressed, dragged and released events,
        // in that order, and the release keeps y = 25.
        AppBase.manager.onPointerPressed(10, 20);
        AppBase.manager.onPointerDragged(12, 25);
        AppBase.manager.onPointerReleased(12, 25);
        assertTrue(probe.pointer.get(0).isPressed() && probe.pointer.get(1).isDragged() && probe.pointer.get(2).isReleased());
        assertEquals(25, probe.pointer.get(2).y);
        probe.initialize();
    }

    @Test
    public void aSoftKeyWithSeveralCommandsOpensAMenu() throws Exception {
        Command first = new Command("first", (byte) 0);
        Command second = new Command("second", (byte) 0);
        Command back = new Command("back", (byte) 1);
        ProbeScreen probe = new ProbeScreen(first, second, back);
        // Right soft has one command, back, so it fires at once. Left soft has two primary
        // commands, so it opens a menu instead.
        Phone.key(RIGHT_SOFT);
        assertSame(back, probe.commands.lastElement());
        Phone.key(LEFT_SOFT);
        // The menu starts on its first line, so UP wraps to the last one, second.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        assertSame("up from the first line wraps to the last", second, probe.commands.lastElement());
        int height = AppBase.instance.getScreenHeight();
        // A pointer press two pixels in from the bottom-left corner, then FIRE, ends on the first
        // command.
        AppBase.manager.onPointerPressed(2, height - 2);
        Phone.press(Canvas.FIRE);
        assertSame(first, probe.commands.lastElement());
        // The probe only ever sees release cells, because presses made while a menu is open are
        // kept from the screen.
        for (Cell cell : probe.cells) {
            assertTrue("keys pressed in a menu do not reach the screen", cell.isReleased());
        }
        probe.initialize();
    }

    @Test
    public void aDialogHandsTheChosenCommandToItsListener() throws Exception {
        ProbeScreen probe = new ProbeScreen();
        ProbeScreen answers = new ProbeScreen();
        // answers only serves as the dialogs' listener, so it is taken off the manager to leave
        // probe as the screen under them.
        AppBase.manager.unregister(answers);
        AlertManager alerts = new AlertManager(probe.getContainer());
        Command ok = new Command("ok", (byte) 0);
        Command no = new Command("no", (byte) 1);
        alerts.showMessage("first", ok, answers);
        // Phone.dialog joins the lines of the dialog shown over the current screen, so "question"
        // shows that the second dialog replaced the first.
        alerts.showOptions("question", new Command[] { ok, no }, answers);
        assertEquals("a new dialog replaces the shown one", "question", Phone.dialog());
        // Left soft picks the first command, ok. It goes to the dialog's listener and not to the
        // probe underneath.
        Phone.key(LEFT_SOFT);
        assertSame(ok, answers.commands.lastElement());
        assertNull(Phone.dialog());
        assertTrue("the screen under the dialog hears nothing", probe.commands.isEmpty());

        // The loading dialog closes by itself, so the test only waits for it to go.
        alerts.showLoading(50, null, null);
        assertTrue(Phone.dialog().startsWith("\u8bf7\u7a0d\u5019"));
        Phone.waitFor(() -> Phone.dialog() == null);
        probe.initialize();
    }

    @Test
    public void drawingHelpersKeepTheirRules() {
        int[] row = new int[256];
        // Reads the single row of a 256 x 1 gradient: the first pixel is opaque black, and the
        // last has red 254, short of 255.
        UIUtil.createGradientImage(256, 1, 0, 255, 0, 0, 0, 0, 255, true).getRGB(row, 0, 256, 0, 0, 256, 1);
        assertEquals(0xFF000000, row[0]);
        assertEquals("the ramp stops short of its end", 0xFFFE0000, row[255]);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(100, 100).getGraphics();
        javax.microedition.lcdui.Font font = FontHolder.font;
        // drawWrappedText returns the height it used. One line gives the font height alone, while
        // three lines give 3 * (h + 2).
        assertEquals(font.getHeight(), UIUtil.drawWrappedText(g, "one", 0, 0, 0, 0, font, 100));
        int width = font.stringWidth("aaa bbb");
        assertEquals("three lines, 2 px apart", 3 * (font.getHeight() + 2),
                UIUtil.drawWrappedText(g, "aaa bbb aaa bbb aaa", 0, 0, 0, 0, font, width));
        // Rectangles spanning x 0 to 10 and 9 to 14 overlap. Starting at x 10 they only touch,
        // which does not count.
        assertTrue(UIUtil.intersects(0, 0, 10, 10, 9, 0, 5, 5));
        assertTrue("touching edges do not intersect", !UIUtil.intersects(0, 0, 10, 10, 10, 0, 5, 5));
        // 3 * 3 + 4 * 4 = 25, with no square root taken.
        assertEquals(25, UIUtil.squaredDistance(3, 4, 0, 0));
        // A missing resource yields null rather than an exception.
        assertEquals(null, UIUtil.loadImage("/res/none"));
        assertTrue(UIUtil.toImage("/res/login/ok") != null);
    }
}
