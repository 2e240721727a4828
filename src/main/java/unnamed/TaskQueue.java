/*
 * A blocking queue that threads share: add appends a request and wakes every waiting thread, while
 * poll blocks until a request exists and then removes the oldest one.
 */
package unnamed;

import java.util.Vector;

/** First-in first-out requests; poll waits until one comes. */
public final class TaskQueue {
    private final String name;
    private final Vector requests = new Vector();

    public TaskQueue(String name) {
        this.name = name;
    }

    public synchronized void add(TaskRequest request) {
        this.requests.addElement(request);
        notifyAll();
    }

    public synchronized boolean contains(TaskRequest request) {
        return this.requests.contains(request);
    }

    public synchronized TaskRequest poll() throws InterruptedException {
        // The loop checks again after each wake-up, because notifyAll wakes every poller and
        // another poller may already have taken the request.
        while (this.requests.isEmpty()) {
            wait();
        }
        TaskRequest request = (TaskRequest) this.requests.elementAt(0);
        this.requests.removeElementAt(0);
        return request;
    }

    public String toString() {
        return this.name + this.requests;
    }
}
