/*
 * Maps a state number to the task's hook and TaskManager's mark. States 1, 8 and 10 run start or
 * release first, so if a hook throws, the mark is skipped and apply returns false. States 4 and 7,
 * and numbers outside 1 to 10, fall to default, change nothing, and still return true.
 */
package unnamed;

/**
 * Moves a task to a state: runs the task's hook for it, then TaskManager's matching mark. A hook
 * that throws refuses the state.
 */
final class TaskStateHelper {
    private TaskStateHelper() {
    }

    static boolean apply(Task task, byte state) {
        TaskManager manager = TaskManager.getInstance();
        try {
            switch (state) {
            case 1:
                task.start();
                manager.markStarted(task);
                break;
            case 2:
                manager.markPaused(task);
                break;
            case 3:
                manager.markFinished(task);
                break;
            case 5:
                manager.markCancelled(task);
                break;
            case 6:
                manager.markSuspended(task);
                break;
            case 8:
                task.release();
                manager.markFailed(task);
                break;
            case 9:
                // done is set before the mark, so TaskManager already sees the task as done.
                task.done = true;
                manager.markCompleted(task);
                break;
            case 10:
                task.done = true;
                task.release();
                manager.markAborted(task);
                break;
            default:
                break;
            }
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
