/*
 * Runnable that calls update on the given container's scroller, ignoring any Exception it throws.
 */
package unnamed;

final class UpdateTask implements Runnable {

    private final Container target;

    UpdateTask(Container target) {
        this.target = target;
    }

    public final void run() {
        try {
            target.scroller.update();
        } catch (Exception e) {
            // Ignore
        }
    }

}
