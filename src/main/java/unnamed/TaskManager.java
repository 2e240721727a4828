/*
 * A singleton dispatcher that runs task requests one at a time on its own thread. The first
 * getInstance call builds it and starts run, which polls the queue while not paused and hands each
 * request to executeRequest. executeRequest finds or creates the TaskConfig, lets a foreground
 * (mode 0) request displace the current task by request.kind, then instantiates the task class by
 * name and drives it through state codes. Tasks report progress through the mark methods, which
 * set their config's state and notify listeners registered for the task id; completeTask stops a
 * finished task and chains a follow-up request.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TaskManager implements Runnable {
    private static TaskManager instance;

    private TaskQueue queue;
    private boolean running;
    /**
     * Set by pause and resume from other threads; while true, run leaves queued requests in place.
     */
    private volatile boolean paused;
    /**
     * The request run is executing, kept so submit can drop an equal request that arrives
     * meanwhile; null between requests.
     */
    private TaskRequest currentRequest;
    /**
     * The last started foreground (mode 0) task; background tasks are never stored here, so pause
     * and resume do not reach them.
     */
    private volatile Task currentTask;

    /**
     * Sequences stepped through by checkStates: defaultStates stops a displaced task, forcedStates
     * a finished one, stopStates serves haltTask, resumeStates starts a task and initStates serves
     * pauseTask.
     */
    private byte[] defaultStates = new byte[] { 5, 7, 8, 9 };
    private byte[] forcedStates = new byte[] { 5, 8, 9 };
    private byte[] stopStates = new byte[] { 5, 7, 8 };
    private byte[] resumeStates = new byte[] { 1, 2, 3 };
    private byte[] initStates = new byte[] { 2 };

    private ListenerRegistry stateListeners;
    /**
     * Held by executeRequest and completeTask so starting one task and stopping another cannot
     * interleave.
     */
    private Semaphore lock;

    static {
        Logger.log("Task");
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    private TaskManager() {
        lock = new Semaphore();
        queue = new TaskQueue("TaskManager");
        stateListeners = new ListenerRegistry();

        this.running = true;
        // The thread starts only after the queue and registry are assigned, and Thread.start makes
        // those writes visible to run.
        new Thread(this).start();
    }

    public final void submit(final TaskRequest request) {
        // Dropped if an equal request is queued or executing: submitting "logo" twice before run
        // polls queues it once, yet it can be queued again after its execution ends.
        if (!queue.contains(request)) {
            // duplicate request
            if (currentRequest != null && currentRequest.equals(request)) {
                return;
            }
            queue.add(request);
        }
    }

    public final void pause() {
        Task task = currentTask;
        if (task != null && !task.done) {
            task.suspend();
        }
        paused = true;
    }

    public final void resume() {
        Task task = currentTask;
        if (task != null && !task.done) {
            task.resumeTask();
        }
        paused = false;
    }

    public final void executeRequest(TaskRequest request)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        // Acquired before the null check so the finally below releases it on every path, including
        // the early return.
        lock.acquire();

        try {
            if (request == null) {
                return;
            }
            TaskConfig config = TaskConfigStore.getInstance().find(request.id);
            if (null == config) {
                config = TaskConfigStore.getInstance().create(request, true);
            }
            // Only foreground configs displace the current task, and a kind 2 request never does:
            // kind 0 removes it with its config, kind 1 pauses it, and kind 3 removes it but
            // stores its request in request.next so chainNextRequest resubmits it later.
            if (request.kind != 2 && config.mode == 0) {
                if (currentTask != null) {
                    TaskConfig current = TaskConfigStore.getInstance().find(
                            currentTask.id);
                    // a current task in state 9 is left in place
                    if (current == null || current.state != 9) {
                        switch (request.kind) {
                        case 0:
                            removeTask(currentTask);
                            break;
                        case 1:
                            pauseTask(currentTask);
                            break;
                        case 2:
                            haltTask(currentTask);
                            break;
                        case 3:
                            removeTask(currentTask);
                            request.next = currentTask.request;
                            break;
                        default:
                            break;
                        }

                        // Cleared once displaced, so if loading the new task fails below, no stale
                        // task remains current.
                        currentTask = null;
                    }
                }
            }

            // Reflection needs a public no-argument constructor; ClassNotFoundException and the
            // other failures propagate to the caller, and run catches them and moves on.
            Task task = (Task) Class.forName(request.className).newInstance();
            // A task whose id was left empty takes the request id, so the mark methods and
            // stopTask find this request's config under that id.
            if ("".equals(task.id)) {
                task.id = request.id;
            }

            if (config == null) {
                config = new TaskConfig();
                config.id = request.id;
                config.className = task.getClass().getName();

                if (null != currentTask) {
                    config.putParam(currentTask.id, null);

                    config.request = TaskConfigStore.getInstance().find(
                            request.id).request;
                }

                /* 注册配置 */
                TaskConfigStore.getInstance().register(config);
            } else {
                // A stored config must name its class, otherwise the request fails with
                // IllegalStateException before the task starts.
                if (config.className == null) {
                    throw new IllegalStateException(
                            "ClassName dose not specified!");
                }
            }
            task.request = request;
            // Starts the task through resumeStates; currentTask is updated only afterwards and
            // only for foreground configs.
            resumeTask(task);
            if (config.mode == 0) {
                currentTask = task;
            }
        } finally {
            lock.release();
        }
    }

    public final void run() {
        while (running) {
            try {
                if (!paused) {
                    TaskRequest request = queue.poll();
                    if (request != null) {
                        currentRequest = request;
                        executeRequest(request);
                        currentRequest = null;
                    }
                }
            } catch (Throwable t) {
                // a failing request must not stop the dispatch loop, nor drop a later equal one
                currentRequest = null;
            }
        }
    }

    /*
     * TaskStateListener registry mechanism
     */
    public final void addTaskStateListener(String id, Container listener) {
        // Listeners are grouped by task id, a Vector being created on first use, and the same
        // Container is added only once per id.
        if (stateListeners != null) {
            Vector receivers;
            if (id != null && stateListeners.listeners != null) {
                receivers = (Vector) stateListeners.listeners.get(id);
                if (receivers == null) {
                    receivers = new Vector();
                    stateListeners.listeners.put(id, receivers);
                }
            } else {
                receivers = null;
            }
            if (!receivers.contains(listener)) {
                receivers.addElement(listener);
            }
        }
    }

    public final void removeTaskStateListener(Container listener) {
        if (stateListeners != null) {
            stateListeners.unregister(listener);
        } else {
            throw new IllegalStateException(
                    "removeTaskStateListener, null object is not possible.");
        }
    }

    /**
     * Calls dispatchState on each Container registered for task.id, passing the task and its
     * config with the new state already set.
     */
    private void notifyStateListeners(Task task, TaskConfig config) {
        if (stateListeners != null) {
            if (task == null) {
                throw new IllegalStateException("Null Task changed state !!?");
            }
            Vector receivers;
            if (task.id != null && stateListeners.listeners != null) {
                receivers = (Vector) stateListeners.listeners.get(task.id);
            } else {
                receivers = null;
            }
            if (null != receivers) {
                Enumeration e = receivers.elements();
                while (e.hasMoreElements()) {
                    Container c = (Container) e.nextElement();
                    c.dispatchState(task, config);
                }
            }
        } else {
            throw new IllegalStateException("current state is Null !!?");
        }
    }

    /**
     * Every mark method looks up the config by task id, sets one state code (here 1) and notifies
     * listeners; once completeTask has removed the config, they throw IllegalStateException.
     */
    final void markStarted(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 1;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    /**
     * Code 2, below the threshold of 3 at which completeTask acts.
     */
    final void markPaused(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 2;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    final void markFinished(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 3;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    final void markCancelled(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 5;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    final void markFailed(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 8;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    /**
     * Code 9: stopTask returns early for it, and executeRequest leaves a current task in this
     * state in place.
     */
    final void markCompleted(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 9;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    final void markSuspended(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 6;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    final void markAborted(Task task) {
        TaskConfig config = TaskConfigStore.getInstance().find(task.id);
        if (null != config) {
            config.state = 10;
        } else {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }

        notifyStateListeners(task, config);
    }

    /**
     * 任务完成,即时处理
     */
    final void completeTask(Task task) {
        // With a config below state 3 the call does nothing; state 1 returns here, while state 3
        // or 6 stops the task with forcedStates and drops its config.
        if (null != task.getConfig() && task.getConfig().state < 3) {
            return;
        }
        
        lock.acquire();
        try {
            stopTask(task, true);
            // Removing the config means later mark calls for this id throw.
            TaskConfigStore.getInstance().remove(task.id);
        } finally {
            lock.release();
        }
    }

    //~ privates ~//
    private void removeTask(Task task) {
        stopTask(task, false);
        TaskConfigStore.getInstance().remove(task.id);
    }

    private void stopTask(Task task, boolean normal) {
        TaskConfig taskCfg = TaskConfigStore.getInstance().find(task.id);
        if (taskCfg == null) {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }
        // States 0, 9 and 10 skip the stop sequence and chaining entirely.
        if (taskCfg.state == 0) {
            return;
        } else if (taskCfg.state == 9) {
            return;
        } else if (taskCfg.state == 10) {
            return;
        }
        boolean stopped = checkStates(task, normal ? forcedStates
                : defaultStates);
        // When a stop step is rejected, the config's request is cleared and the follow-up is still
        // chained.
        if (!stopped) {
            taskCfg.request = null;
            // 连接到下一个任务
            chainNextRequest(task, taskCfg);
            return;
        }
        if (!normal) {
            return;
        }

        // A kind 2 request never displaced anything, so its normal completion chains nothing.
        if (task.request.kind == 2) {
            return;
        }

        boolean entried = false;

        Pair[] c = new Pair[] {};
        for (int i = 0; i < c.length; i++) {
            TaskRequest toNotify = new TaskRequest((String) c[i].first);
            Hashtable ht = (Hashtable) c[i].second;
            if (ht != null) {
                Enumeration em = ht.keys();
                while (em.hasMoreElements()) {
                    String key = (String) em.nextElement();
                    String paras = (String) ht.get(key);
                    toNotify.getParams().put(key, paras);
                }
            }
            TaskManager.getInstance().submit(toNotify);
            entried = true;
        }

        if (entried) {
            return;
        }
        chainNextRequest(task, taskCfg);
    }

    /**
     * A config's startRequest (target id and parameter table) wins over request.next; its
     * parameters go into the target's stored config, not the new request, before the target is
     * submitted.
     */
    private void chainNextRequest(Task task, TaskConfig taskCfg) {
        Pair r = taskCfg.startRequest;

        // 是否有连接到的任务
        if (r != null && r.first != null) {
            TaskRequest next = new TaskRequest((String) r.first);
            Hashtable ht = (Hashtable) r.second;
            TaskConfig nextCfg = TaskConfigStore.getInstance().find(next.id);
            if (ht != null) {
                Enumeration em = ht.keys();
                while (em.hasMoreElements()) {
                    String key = (String) em.nextElement();
                    nextCfg.putParam(key, (String) ht.get(key));
                }
            }
            submit(next);
        } else if (task.request != null && task.request.next != null) {
            // A resubmitted kind 3 request becomes kind 0, so when it runs it removes the current
            // task without saving that task's request in its own next.
            if (task.request.next.kind == 3) {
                task.request.next.kind = 0;
            }
            submit(task.request.next);
        }
    }

    /**
     * Applies each state in order, returning false at the first rejected step; after each accepted
     * step a pending stopRequested applies 9 and returns true, so with resumeStates and a stop
     * after 1, states 2 and 3 never run.
     */
    private static boolean checkStates(Task task, byte[] states) {
        boolean ok = true;
        for (int i = 0; i < states.length; i++) {
            ok = TaskStateHelper.apply(task, states[i]);
            if (!ok) {
                break;
            } else {
                /* do the interruption check */
                if (task.stopRequested) {
                    TaskStateHelper.apply(task, (byte) 9);
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * The config lookup only checks that the task is registered; if any start step is rejected the
     * task gets state 10.
     */
    private void resumeTask(Task task) {
        TaskConfig taskCfg = TaskConfigStore.getInstance().find(task.id);
        if (taskCfg == null) {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }
        boolean resumed = checkStates(task, resumeStates);
        if (!resumed) {
            TaskStateHelper.apply(task, (byte) 10);
        }
    }

    // pauseTask and haltTask run inside executeRequest, which already holds the lock.
    private void pauseTask(Task task) {
        TaskConfig taskCfg = TaskConfigStore.getInstance().find(task.id);
        if (taskCfg == null) {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }
        boolean paused = checkStates(task, initStates);
        if (!paused) {
            TaskStateHelper.apply(task, (byte) 10);
        }
    }

    private void haltTask(Task task) {
        TaskConfig taskCfg = TaskConfigStore.getInstance().find(task.id);
        if (taskCfg == null) {
            throw new IllegalStateException(
                    "Can not find config data for task:" + task.id);
        }
        boolean halted = checkStates(task, stopStates);
        if (!halted) {
            TaskStateHelper.apply(task, (byte) 10);
        }
    }

}
