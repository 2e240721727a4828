package unnamed;

/** Starts the task a CommandListener names, off the thread that chose the command. */
final class Worker implements Runnable {
    private final CommandListener listener;

    Worker(CommandListener listener) {
        this.listener = listener;
    }

    public void run() {
        TaskManager.getInstance().submit(new TaskRequest(this.listener.name));
    }
}
