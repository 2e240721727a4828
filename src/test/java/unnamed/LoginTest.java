/*
 * Walks the login screen along a user's path against the test server. NAME_ASCENDING makes a_ to
 * h_ run in order on one shared LoginScreen: form checks, a rejected password, a taken name on
 * register, password recovery by SMS, the network choice, a good login that saves the account and
 * opens the hall, a later login screen filled from the saved account, and a guest login. Helpers
 * set fields by reflection, focus an item in the form's panel and press fire, wait for a dialog
 * while the screen's state is 0, and close it with the right soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The login screen against the platform server stand-in, in the order a user goes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    /**
     * Key code of the right soft key, used to close dialogs and to leave the register and recovery
     * forms.
     */
    private static final int RIGHT_SOFT = -7;
    private static LoginScreen login;

    @BeforeClass
    public static void phone() throws Exception {
        login = Phone.toLogin();
    }

    private static TextField field(String name) throws Exception {
        return (TextField) Phone.field(login, name);
    }

    /** Focuses the named item of the form and presses fire on it. */
    private static void press(String item) throws Exception {
        // Waiting until the item is shown first means indexOfItem finds it in the form now on
        // screen.
        shown(item);
        ScrollPanel panel = (ScrollPanel) Phone.field(login, "panel");
        panel.setFocusIndex(panel.indexOfItem((Component2) Phone.field(login, item)));
        Phone.press(Canvas.FIRE);
    }

    private static void shown(String item) throws Exception {
        Phone.shown(login, item);
    }

    private static String answer() throws Exception {
        // Skips any dialog that starts with the prefix given here and waits for the screen state
        // to return to 0, so the text returned is the final answer and not an interim one.
        Phone.waitFor(() -> Phone.dialog() != null && !Phone.dialog().startsWith("\u8bf7\u7a0d\u5019")
                && (Integer) Phone.field(login, "state") == 0);
        return Phone.dialog();
    }

    /** Closes the dialog with its back command. */
    private static void back() throws Exception {
        Phone.key(RIGHT_SOFT);
        // Waiting for the dialog to close lets the next step act on the form and not on the
        // dialog.
        Phone.waitFor(() -> Phone.dialog() == null);
    }

    private static void logIn(String name, String password) throws Exception {
        field("accountField").setText(name);
        field("passwordField").setText(password);
        press("loginButton");
    }

    @Test
    public void a_badValuesGetTheFormsOwnMessages() throws Exception {
        // A 2-letter and a 17-letter account and a 3-character password each get a form message
        // before any request is sent.
        logIn("ab", "1234");
        assertEquals("\u5e10\u53f7\u53ea\u80fd\u4f7f\u75284-16\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7684\u7ec4\u5408", answer());
        back();
        logIn("abcdefghijklmnopq", "1234");
        assertTrue(answer().startsWith("\u5e10\u53f7\u53ea\u80fd"));
        back();
        logIn("test01", "123");
        assertEquals("\u5bc6\u7801\u53ea\u80fd\u4f7f\u75284-12\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7684\u7ec4\u5408", answer());
        back();
    }

    @Test
    public void b_aWrongPasswordShowsTheServersError() throws Exception {
        // The server rejects this password; the account field must keep what was typed.
        logIn("test01", "9999");
        assertEquals("\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef", answer());
        back();
        assertEquals("the typed account stays", "test01", field("accountField").getText());
    }

    @Test
    public void c_registeringATakenNameShowsTheServersError() throws Exception {
        // Register swaps in its own form, so the test waits for its ok button before typing.
        press("registerButton");
        shown("registerOkButton");
        field("accountField").setText("test01");
        field("passwordField").setText("abcd");
        press("registerOkButton");
        assertEquals("\u8be5\u5e10\u53f7\u5df2\u88ab\u6ce8\u518c", answer());
        back();
        assertEquals("the form stays for another name", "test01", field("accountField").getText());
        // After the error, the right soft key leaves the register form for the login form.
        Phone.key(RIGHT_SOFT);
        shown("loginButton");
    }

    @Test
    public void d_findPasswordSendsTheAccountBySms() throws Exception {
        press("findPassButton");
        shown("recoveryOkButton");
        field("recoveryField").setText("test01");
        // The server is stopped so the request for the SMS number fails; the SMS count taken first
        // shows that nothing is sent on that failure.
        int port = (Integer) Phone.server("port");
        Phone.server("stop");
        int sent = org.microemu.cldc.sms.Connection.SENT.size();
        press("recoveryOkButton");
        assertTrue("the failed number request is shown", answer().indexOf("Exception") >= 0);
        assertEquals("and nothing is sent", sent, org.microemu.cldc.sms.Connection.SENT.size());
        // The server is started again on the same port with its page folder, and the whole
        // recovery is repeated until the SMS to 10658000 carrying the account is in the sent list.
        Phone.server = Class.forName("PlatformServer").getMethod("start", int.class, java.nio.file.Path.class)
                .invoke(null, port, java.nio.file.Paths.get("stubs/server/pages"));
        Phone.key(RIGHT_SOFT);
        press("findPassButton");
        shown("recoveryOkButton");
        field("recoveryField").setText("test01");
        press("recoveryOkButton");
        Phone.waitFor(() -> org.microemu.cldc.sms.Connection.SENT.contains("10658000: pw-test01")
                && (Integer) Phone.field(login, "state") == 0);
        Phone.key(RIGHT_SOFT);
        shown("loginButton");
    }

    @Test
    public void e_aNetworkChoiceSetsAndSavesTheMode() throws Exception {
        // Fires the screen's network command directly to open the network choice; CMNET must set
        // mode 11 both now and in the saved setting.
        login.onEvent(new Event((Command) Phone.field(login, "networkCommand")));
        press("cmNetButton");
        assertEquals(11, HttpConnectionFactory.getInstance().getNetworkMode());
        assertEquals(11, DeviceInfo.getSavedNetworkMode());
        answer();
        // The left soft key closes the dialog that follows the choice.
        Phone.key(-6);
        shown("loginButton");
    }

    @Test
    public void f_aRightPasswordSavesTheAccountAndOpensTheHall() throws Exception {
        // The server now answers with an upgrade and with prepay, so the upgrade dialog appears
        // first; dismissing it with the right soft key lets the login go on to the hall.
        Phone.server.getClass().getMethod("setUpgrade", String.class).invoke(Phone.server, "1");
        Phone.server.getClass().getMethod("setPrepay", boolean.class).invoke(Phone.server, true);
        logIn("test01", "1234");
        assertEquals("\u53d1\u73b0\u65b0\u7248\u672c", answer());
        Phone.key(RIGHT_SOFT);
        Phone.waitFor(() -> TaskConfigStore.getInstance().find("hall").state == 3);
        // The saved account record is four UTF strings in order: account, password, phone platform
        // name and the SMS number.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(CacheManager.getInstance().loadData("qk/account")));
        assertEquals("test01", saved.readUTF());
        assertEquals("1234", saved.readUTF());
        assertEquals("MicroEmulator", saved.readUTF());
        assertEquals("10658000", saved.readUTF());
        assertEquals("1", AppBase.get("qk-prepay"));
        // prepay ran first and, being a foreground task, is what the hall comes back to.
        Task hall = (Task) Phone.field(TaskManager.getInstance(), "currentTask");
        // The running hall's request has prepay as its next request.
        assertEquals("prepay", hall.request.next.id);
        Phone.waitFor(() -> TaskConfigStore.getInstance().find("keepalive").state == 3);
    }

    @Test
    public void g_theNextLoginScreenStartsFromTheSavedAccount() throws Exception {
        // A second login request must build a new LoginScreen, which the test takes as the shared
        // screen for the remaining tests.
        TaskManager.getInstance().submit(new TaskRequest("login"));
        Phone.waitFor(() -> AppBase.manager.current() instanceof LoginScreen && AppBase.manager.current() != login);
        login = (LoginScreen) AppBase.manager.current();
        shown("loginButton");
        assertEquals("test01", field("accountField").getText());
        assertEquals("1234", field("passwordField").getText());
        // With a saved account both fields are filled and the login button already has the focus.
        assertTrue(((Component2) Phone.field(login, "loginButton")).focused);
    }

    @Test
    public void h_aGuestGetsTheServersAccount() throws Exception {
        // Upgrade 0 stops the server from offering an upgrade, so the guest login goes straight
        // through once any open dialog is gone.
        Phone.server.getClass().getMethod("setUpgrade", String.class).invoke(Phone.server, "0");
        Phone.waitFor(() -> Phone.dialog() == null);
        press("guestButton");
        // The server's guest account replaces the saved one, whose first string starts with guest.
        Phone.waitFor(() -> new DataInputStream(new ByteArrayInputStream(CacheManager.getInstance().loadData("qk/account")))
                .readUTF().startsWith("guest"));
    }
}
