package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The task configs by id. A config outlives the runs of its task: remove puts a fresh copy (state
 * 0, same params and startRequest) in its place.
 */
public final class TaskConfigStore {
    private static TaskConfigStore instance;
    private final Hashtable configs = new Hashtable();

    public static synchronized TaskConfigStore getInstance() {
        if (instance == null) {
            instance = new TaskConfigStore();
        }
        return instance;
    }

    public void register(TaskConfig config) {
        this.configs.put(config.id, config);
    }

    public TaskConfig find(String id) {
        return id == null ? null : (TaskConfig) this.configs.get(id);
    }

    public void remove(String id) {
        TaskConfig config = find(id);
        if (config != null) {
            this.configs.put(id, config.copy());
        }
    }

    /** A config for a request whose id has none, made from the request's class and params. */
    public TaskConfig create(TaskRequest request, boolean register) {
        TaskConfig config = new TaskConfig();
        config.id = request.id;
        config.className = request.className;
        Enumeration keys = request.getParams().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            config.putParam(key, request.getParams().get(key));
        }
        if (register) {
            register(config);
        }
        return config;
    }
}
