package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReverseCommandTest {
    @Test
    public void qkReverseCmdSwapsTheSoftKeys() throws Exception {
        Phone.start("qk-reverseCmd: TRUE\n");
        Command ok = new Command("ok", (byte) 0);
        Command back = new Command("back", (byte) 1);
        assertTrue(back.isPrimary() && ok.isSecondary());
        ProbeScreen probe = new ProbeScreen(ok, back);
        Phone.key(-6);
        assertSame(back, probe.commands.lastElement());
        Phone.key(-7);
        assertSame(ok, probe.commands.lastElement());
    }
}
