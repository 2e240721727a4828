/*
 * Checks the keep-alive cycle and the routing of item lists pushed by the server. The first test
 * submits the keepalive task as kind 2, starts the session and counts requests on the test server:
 * the first keep-alive carries the session id, its ad becomes the overlay, the reply's settings
 * are stored, and AdRegistry.tick sends another request only once INTERVAL has passed since
 * qk-sendtime. The second test hands an answer table straight to dispatch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The session's keep-alive against the server stand-in, and the items it pushes. */
public class KeepAliveTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    private static int keepAlives() throws Exception {
        // The count is read from the test server by name and unboxed from Integer.
        return (Integer) Phone.server("keepAlives");
    }

    @Test
    public void theSessionTimerSendsKeepAlivesWithTheSessionAndHandsOnAds() throws Exception {
        Phone.server.getClass().getMethod("setAd", String.class).invoke(Phone.server, "ad text");
        AppBase.set("qk-sessionid", "session-1");
        AppBase.set("qk-name", "test01");
        TaskRequest request = new TaskRequest("keepalive", KeepAliveTask.class);
        request.kind = 2;
        TaskManager.getInstance().submit(request);
        // The session is started only after the keepalive task reports state 3.
        Phone.waitFor(() -> TaskConfigStore.getInstance().find("keepalive").state == 3);
        Session.start();
        Phone.waitFor(() -> keepAlives() == 1 && AppBase.manager.overlay != null);
        assertEquals("session-1", Phone.server("lastSessionId"));
        assertEquals("ad text", Phone.field(AppBase.manager.overlay, "text"));
        assertTrue(AppBase.manager.overlayEnabled);

        // The answer's settings are kept, the session id as it was, and the task is ready again.
        Phone.waitFor(() -> "1".equals(AppBase.get("qk-count")));
        assertEquals("session-1", AppBase.get("qk-sessionid"));
        Phone.waitFor(() -> Phone.field(AdRegistry.get(), "keepAlive") != null);
        long sent = Long.parseLong(AppBase.get("qk-sendtime"));
        assertEquals(sent, Phone.field(AdRegistry.get(), "sendTime"));

        // One millisecond short of the interval must send nothing; the 300 ms sleep gives any
        // request that was sent time to show in the count.
        AdRegistry.get().tick(sent + AdRegistry.INTERVAL - 1);
        Thread.sleep(300);
        assertEquals("not before the interval", 1, keepAlives());
        AdRegistry.get().tick(sent + AdRegistry.INTERVAL);
        Phone.waitFor(() -> keepAlives() == 2);
    }

    @Test
    public void itemListsGoToTheListenerOfTheirType() {
        final Object[] got = new Object[2];
        // The listener records the type and list it is handed and returns true.
        AdRegistry.register("item/test", (type, items) -> {
            got[0] = type;
            got[1] = items;
            return true;
        });
        PropertyMap items = new PropertyMap();
        // The key "2" is put before "1", and the list is expected as second then first, the
        // opposite of the keys' ascending order.
        items.put("2", "second");
        items.put("1", "first");
        Hashtable<String, Object> answer = new Hashtable<String, Object>();
        answer.put("item/test", items);
        // A type with no listener and a plain setting sit beside the item list, and dispatch must
        // pass over both.
        answer.put("item/nobody", new PropertyMap());
        answer.put("qk-count", "3");
        AdRegistry.get().dispatch(answer);
        assertEquals("item/test", got[0]);
        ItemList list = (ItemList) got[1];
        assertEquals("second", list.elementAt(0));
        assertEquals("first", list.elementAt(1));
        assertEquals(2, list.size());
    }
}
