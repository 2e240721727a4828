/*
 * Exercises HttpConnectionFactory with the proxy setting aimed at the test server. Tests run in
 * name order because each relies on the mode the one before left: a failed request in net mode
 * before any answer drops to wap mode, wap requests go through ProxyHttpConnection and keep their
 * host, setting the same mode twice reports a change only the first time, and a third connection
 * waits for one of two open ones to be released.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The HTTP layer, with the proxy setting pointed at the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
    private static final HttpConnectionFactory factory() {
        return HttpConnectionFactory.getInstance();
    }

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start("Enable-HttpProxy: $SERVER\n");
    }

    /**
     * Port 1 on the local host refuses connections; the expected IOException is swallowed, since
     * only the failure's effect on the factory is wanted.
     */
    private static void fail(int times) {
        for (int i = 0; i < times; i++) {
            try {
                HttpConnection connection = HttpConnectionFactory.open("http://127.0.0.1:1/", Connector.READ, true);
                try {
                    connection.getResponseCode();
                } finally {
                    connection.close();
                }
            } catch (IOException expected) {
                // refused
            }
        }
    }

    @Test
    public void a_beforeAnyAnswerAFailedNetRequestSwitchesToWap() throws Exception {
        // Returns true because the mode changes to 1; the single failure that follows must set it
        // back to 0 and leave the factory unconnected.
        assertTrue(factory().setNetworkMode((byte) 1, false));
        fail(1);
        assertEquals(0, factory().getNetworkMode());
        assertFalse(HttpConnectionFactory.isConnected());
    }

    @Test
    public void b_inWapModeRequestsGoThroughTheProxyWithTheirHost() throws Exception {
        // In wap mode the connection is a ProxyHttpConnection; the echo page must report
        // game.example in X-Echo-X-Online-Host, and the request must carry qk-netmode wap.
        HttpConnection connection = HttpConnectionFactory.open("http://game.example/ksp/echo", Connector.READ, true);
        assertTrue(connection instanceof ProxyHttpConnection);
        assertEquals(200, connection.getResponseCode());
        assertEquals("game.example", connection.getHeaderField("X-Echo-X-Online-Host"));
        assertEquals("wap", connection.headers.get("qk-netmode"));
        connection.close();
        // A successful answer marks the factory connected.
        assertTrue(HttpConnectionFactory.isConnected());
    }

    @Test
    public void c_aModeChangeIsReportedAndNetModeGoesDirect() throws Exception {
        // The first call changes the mode to 11 and returns true; the repeat finds no change and
        // returns false.
        assertTrue(factory().setNetworkMode((byte) 11, false));
        assertFalse(factory().setNetworkMode((byte) 11, false));
        HttpConnection connection = HttpConnectionFactory.open(Phone.host + "ksp/echo", Connector.READ, true);
        assertFalse(connection instanceof ProxyHttpConnection);
        assertEquals(200, connection.getResponseCode());
        assertEquals("net", connection.headers.get("qk-netmode"));
        connection.close();
    }

    @Test
    public void d_aThirdConnectionWaitsForOneToBeReleased() throws Exception {
        // Two connections are opened and kept; the third is opened on another thread, which must
        // still be waiting 300 ms later.
        HttpConnection first = factory().openConnection(Phone.host, Connector.READ, true);
        factory().openConnection(Phone.host, Connector.READ, true);
        HttpConnection[] third = new HttpConnection[1];
        Thread opener = new Thread(() -> {
            try {
                third[0] = factory().openConnection(Phone.host, Connector.READ, true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        opener.start();
        Thread.sleep(300);
        assertEquals(null, third[0]);
        // Releasing the first lets the waiting open finish, after which the count is back at 2.
        factory().releaseConnection(first);
        opener.join(5000);
        assertTrue(third[0] != null);
        assertEquals(2, factory().getConnectionCount());
    }
}
