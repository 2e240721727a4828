/*
 * Submits a "quit" task to the running app and waits until the emulator no longer reports the
 * app's MIDlet as current.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void theQuitTaskEndsTheApplication() throws Exception {
        Phone.start();
        TaskManager.getInstance().submit(new TaskRequest("quit"));
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != AppBase.midlet);
        assertNotSame(AppBase.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
