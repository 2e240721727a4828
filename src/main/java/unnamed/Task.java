package unnamed;

/**
 * A unit of work run by TaskManager. TaskManager builds it by class name and walks its states
 * through TaskStateHelper, which calls start on state 1 and release on states 8 and 10.
 */
public abstract class Task {
    /** Kept as the literal "" until TaskManager gives the task its request's id. */
    public String id = "";
    public TaskRequest request;
    public boolean done;
    public boolean stopRequested;

    protected void start() {
    }

    protected void release() {
    }

    public final TaskConfig getConfig() {
        return TaskConfigStore.getInstance().find(this.id);
    }

    /** Params of the request that started the task, then those of its config. */
    protected final String getParam(String key) {
        Object value = this.request == null ? null : this.request.getParams().get(key);
        TaskConfig config = getConfig();
        if (value == null && config != null && config.properties != null) {
            value = config.properties.get(key);
        }
        return (String) value;
    }

    final void suspend() {
        TaskStateHelper.apply(this, (byte) 6);
    }

    final void resumeTask() {
        TaskStateHelper.apply(this, (byte) 3);
    }

    /**
     * Hands control back: the task completes, and TaskManager resubmits whatever the request
     * chains to.
     */
    public void goBack() {
        TaskManager.getInstance().completeTask(this);
    }
}
