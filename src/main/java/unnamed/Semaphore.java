/*
 * Binary lock. acquire waits while the count is above zero and then sets it to one, and release
 * sets it back to zero and wakes one waiter.
 */
package unnamed;

public final class Semaphore {
    private int count = 0;

    public final synchronized void acquire() {
        boolean interrupted = false;
        while(count > 0) {
            try {
                this.wait();
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        count++;
        if(interrupted) {
            // Interrupts are caught so that waiting goes on, and the thread's interrupt flag is
            // set again before returning.
            Thread.currentThread().interrupt();
        }
    }

    public final synchronized void release() {
        if((count > 0) && (count-- > 0)) {
            this.notify();
        }
    }
}
