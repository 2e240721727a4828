/*
 * Opens pages in the running app through the task manager and checks their state, their error text
 * and the way back to the login screen. The class reaches the login screen once before any test.
 * open() submits a WebPageTask request and polls until the current screen is a LoadingScreen whose
 * private state is 10002 or more, so each test starts from a page that has settled. Private fields
 * are read, and keys are sent, through Phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pages opened from the login screen, as WebPageTasks over LoadingScreen. */
public class PageTest {
    private static LoginScreen login;

    @BeforeClass
    public static void phone() throws Exception {
        login = Phone.toLogin();
    }

    /**
     * A null url leaves the "url" param out, as the help page is opened without one.
     */
    private static LoadingScreen open(String id, String url) throws Exception {
        TaskRequest request = new TaskRequest(id, WebPageTask.class);
        if (url != null) {
            request.getParams().put("url", url);
        }
        TaskManager.getInstance().submit(request);
        // The instanceof check comes first, so the state field is only read from a LoadingScreen.
        // Phone.waitFor gives up after 10 s if the state never gets there.
        Phone.waitFor(() -> AppBase.manager.current() instanceof LoadingScreen
                && ((Integer) Phone.field(AppBase.manager.current(), "state") >= 10002));
        return (LoadingScreen) AppBase.manager.current();
    }

    @Test
    public void helpOpensAsAPageAndBackReturnsToLogin() throws Exception {
        LoadingScreen page = open("help", null);
        assertEquals(10002, Phone.field(page, "state"));
        assertTrue("the page's view is over the loading screen", page.getContainer().children.size() == 1);
        Phone.key(-7);
        Phone.waitFor(() -> AppBase.manager.current() instanceof LoginScreen);
        assertTrue(AppBase.manager.current() != page);
    }

    @Test
    public void aStoredLogoMarkedZeroLeavesTheDefaultLogo() throws Exception {
        // Version "0" marks both stored logo entries. The finally removes them, so later tests
        // find no logo in the cache.
        CacheManager.getInstance().saveData("ksp/logo.png", new byte[1], "0");
        CacheManager.getInstance().saveData("ksp/logo.sprite", new byte[1], "0");
        try {
            assertTrue(Phone.field(new LoadingScreen(null, null), "logo") != null);
        } finally {
            CacheManager.getInstance().removeData("ksp/logo.png");
            CacheManager.getInstance().removeData("ksp/logo.sprite");
        }
    }

    @Test
    public void aPageThatCannotBeFetchedShowsTheErrorAndBackReturns() throws Exception {
        LoadingScreen page = open("lua", "ksp/down/missing");
        assertEquals(10004, Phone.field(page, "state"));
        String message = (String) Phone.field(page, "errorMessage");
        // indexOf > 0 requires the HTTP 404 text to come after the start of the message, behind
        // the URL built from Phone.host.
        assertTrue(message, message.startsWith(Phone.host + "ksp/down/missing") && message.indexOf("HTTP 404") > 0);
        Phone.press(javax.microedition.lcdui.Canvas.DOWN);
        Phone.key(-7);
        Phone.waitFor(() -> AppBase.manager.current() instanceof LoginScreen);
        assertSame(LoginScreen.class, AppBase.manager.current().getClass());
    }
}
