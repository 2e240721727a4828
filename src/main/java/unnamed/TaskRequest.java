package unnamed;

import java.util.Hashtable;

/**
 * A request to run the task registered under id. kind: 0 replaces the current task, 1 pauses it,
 * 2 runs beside it, 3 replaces it and brings it back when the new task stops.
 */
public final class TaskRequest {
    public final String id;
    public String className;
    public byte kind;
    public TaskRequest next;
    private final Hashtable params = new TableBase();

    /** The class is the one registered for id. */
    public TaskRequest(String id) {
        this.id = id;
        TaskConfig config = TaskConfigStore.getInstance().find(id);
        if (config != null) {
            this.className = config.className;
        }
    }

    /** A page opened this way replaces the current task and brings it back when it stops. */
    public TaskRequest(String id, Class type) {
        this.id = id;
        this.className = type.getName();
        this.kind = 3;
    }

    public Hashtable getParams() {
        return this.params;
    }

    public boolean equals(Object other) {
        if (!(other instanceof TaskRequest)) {
            return false;
        }
        TaskRequest request = (TaskRequest) other;
        return this.id.equals(request.id) && this.kind == request.kind
                && this.params.equals(request.params);
    }

    public int hashCode() {
        return this.id.hashCode();
    }
}
