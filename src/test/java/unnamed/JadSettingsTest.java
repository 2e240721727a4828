/*
 * Starts the phone with two JAD attributes: Lannetra-Net-Mode CMNET must give network mode 1, and
 * qk-reverseCmd TRUE must make the left soft key (-6) deliver the back command and the right soft
 * key (-7) deliver ok.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up settings the JAD gives. */
public class JadSettingsTest {
    @Test
    public void qkReverseCmdSwapsTheSoftKeysAndNetModeSetsTheMode() throws Exception {
        Phone.start("qk-reverseCmd: TRUE\nLannetra-Net-Mode: CMNET\n");
        assertEquals(1, HttpConnectionFactory.getInstance().getNetworkMode());
        Command ok = new Command("ok", (byte) 0);
        Command back = new Command("back", (byte) 1);
        // Byte 1 marks back as primary and byte 0 marks ok as secondary, so the swap is seen
        // against this default.
        assertTrue(back.isPrimary() && ok.isSecondary());
        ProbeScreen probe = new ProbeScreen(ok, back);
        Phone.key(-6);
        assertSame(back, probe.commands.lastElement());
        Phone.key(-7);
        assertSame(ok, probe.commands.lastElement());
    }
}
