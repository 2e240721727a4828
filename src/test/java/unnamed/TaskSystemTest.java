/*
 * Exercises TaskManager by registering Probe task configs, submitting TaskRequests with a kind
 * byte, and checking the states and hook calls that follow. Tasks start asynchronously, so each
 * test polls with Phone.waitFor until a config's state or a count in the Probe log reaches the
 * expected value, and only then asserts. Phone.toLogin runs once before any test, and the splash
 * test checks what that left behind. Probe's log, running table and gate are static, shared by
 * every test and never reset, so each test uses its own id prefix.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class TaskSystemTest {
    /** Records its hooks; a task whose id starts with "refuse" refuses to start. */
    public static class Probe extends Task {
        /**
         * Holds one "id:start" or "id:release" entry per hook call; count() tallies exact entries
         * here.
         */
        static final Vector<String> log = new Vector<String>();
        /**
         * Maps each id to the last Probe instance started for it, so a test can hand that instance
         * back to TaskManager.
         */
        static final Hashtable<String, Task> running = new Hashtable<String, Task>();

        /**
         * With a count of one, a task whose id starts with "busy" blocks in start() until a test
         * counts it down; once opened, the latch stays open.
         */
        static final java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);

        protected void start() {
            log.add(this.id + ":start");
            running.put(this.id, this);
            if (this.id.startsWith("busy")) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (this.id.startsWith("refuse")) {
                throw new IllegalStateException("refused");
            }
        }

        protected void release() {
            log.add(this.id + ":release");
        }
    }

    @BeforeClass
    public static void phone() throws Exception {
        // Runs the app up to the login screen once for the whole class; the splash test reads the
        // logo config this leaves behind.
        Phone.toLogin();
    }

    /**
     * Every registered id runs a Probe, whatever its mode.
     */
    private static TaskConfig config(String id, int mode) {
        TaskConfig config = new TaskConfig();
        config.id = id;
        config.className = Probe.class.getName();
        config.mode = (byte) mode;
        TaskConfigStore.getInstance().register(config);
        return config;
    }

    /**
     * Returns the request so a test can submit the same object again.
     */
    private static TaskRequest submit(String id, int kind) {
        TaskRequest request = new TaskRequest(id);
        request.kind = (byte) kind;
        TaskManager.getInstance().submit(request);
        return request;
    }

    private static void waitState(String id, int state) throws Exception {
        Phone.waitFor(() -> TaskConfigStore.getInstance().find(id).state == state);
    }

    private static int count(String entry) {
        int n = 0;
        for (String line : Probe.log) {
            n += line.equals(entry) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theSplashTaskHandsOnToLoginAndLetsGoOfItsSprite() throws Exception {
        // The splash completed, was put back fresh (state 0), and heard login come up.
        assertEquals(0, TaskConfigStore.getInstance().find("logo").state);
        assertEquals("login", TaskConfigStore.getInstance().find("logo").startRequest.first);
        // Reaches TaskManager's stateListeners by reflection, reads the listeners field declared
        // on that field's type, and expects that Hashtable to be empty, so no state listener is
        // left registered.
        assertTrue(((java.util.Hashtable) TaskManager.getInstance().getClass().getDeclaredField("stateListeners")
                .getType().getField("listeners").get(Phone.field(TaskManager.getInstance(), "stateListeners"))).isEmpty());
    }

    @Test
    public void requestKindsReplacePauseRunBesideAndComeBack() throws Exception {
        config("k.a", 0);
        config("k.b", 0);
        config("k.c", 0);
        submit("k.a", 0);
        waitState("k.a", 3);
        // Kind 1 pauses the running k.a (state 2) without releasing it.
        submit("k.b", 1);
        waitState("k.b", 3);
        assertEquals("a paused task walks state 2 (paused) only", 2, TaskConfigStore.getInstance().find("k.a").state);
        assertEquals(0, count("k.a:release"));

        // Kind 2 starts k.c while k.b stays in state 3.
        submit("k.c", 2);
        waitState("k.c", 3);
        assertEquals("beside leaves the current task", 3, TaskConfigStore.getInstance().find("k.b").state);

        // Submitting k.a again with kind 0 starts it a second time and releases k.c.
        submit("k.a", 0);
        Phone.waitFor(() -> count("k.a:start") == 2);
        Phone.waitFor(() -> count("k.c:release") == 1);

        // Kind 3 starts k.b again and releases the running k.a.
        submit("k.b", 3);
        Phone.waitFor(() -> count("k.b:start") == 2);
        assertEquals("the kind-3 request released the running a", 1, count("k.a:release"));
        Task b = current();
        // Going back from k.b starts k.a a third time.
        b.goBack();
        Phone.waitFor(() -> count("k.a:start") == 3);
    }

    private static Task current() throws Exception {
        return (Task) Phone.field(TaskManager.getInstance(), "currentTask");
    }

    @Test
    public void aRequestQueuedOrRunningIsDropped() throws Exception {
        config("busy.a", 1);
        config("d.a", 1);
        TaskRequest busy = submit("busy.a", 2);
        Phone.waitFor(() -> count("busy.a:start") == 1);
        // Resubmits the request of a task that is still blocked in start(), then queues d.a twice;
        // each start count must stay at one.
        TaskManager.getInstance().submit(busy);
        submit("d.a", 2);
        submit("d.a", 2);
        Probe.gate.countDown();
        waitState("d.a", 3);
        // Gives any duplicate that was not dropped time to start before the counts are checked.
        Thread.sleep(200);
        assertEquals(1, count("busy.a:start"));
        assertEquals(1, count("d.a:start"));
    }

    @Test
    public void aCompletedTaskChainsItsStartRequestWithParams() throws Exception {
        TaskConfig first = config("s.a", 1);
        config("s.b", 1);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("k", "v");
        // Links s.b, with its params, as the start request that runs when s.a completes.
        first.setLink("s.b", params);
        submit("s.a", 0);
        waitState("s.a", 3);
        TaskManager.getInstance().completeTask(Probe.running.get("s.a"));
        waitState("s.b", 3);
        // The link's params are expected to end up in s.b's properties.
        assertEquals("v", TaskConfigStore.getInstance().find("s.b").properties.get("k"));
        assertTrue(count("s.a:release") == 1);
    }

    @Test
    public void modeOneTasksNeverBecomeCurrent() throws Exception {
        config("m.a", 0);
        config("m.one", 1);
        submit("m.a", 0);
        waitState("m.a", 3);
        submit("m.one", 0);
        waitState("m.one", 3);
        // m.one reaches state 3, but current stays on m.a.
        assertEquals("m.a", current().id);
    }

    @Test
    public void aRefusedStartAbortsTheTask() throws Exception {
        config("refuse.a", 1);
        submit("refuse.a", 0);
        // A start() that throws is expected to leave the task in state 10, with release() still
        // called once.
        waitState("refuse.a", 10);
        assertEquals(1, count("refuse.a:release"));
    }
}
