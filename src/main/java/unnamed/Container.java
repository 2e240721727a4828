package unnamed;

/**
 * The splash task ("logo"): shows SplashScreen until a key closes it, then completes, which
 * starts "login". It keeps the splash's sprite and dialogs until the login task is up, and ticks
 * its scroller on every frame while it runs.
 */
public final class Container extends Task {
    AlertManager alertManager;
    KineticScroller scroller;
    private AnimatedSprite sprite;
    private SplashScreen splash;

    protected void start() {
        this.scroller = new KineticScroller();
        AppBase.manager.ticker = new UpdateTask(this);
        this.splash = new SplashScreen(this);
        AppBase.manager.register(this.splash);
        TaskManager.getInstance().addTaskStateListener("login", this);
    }

    protected void release() {
        AppBase.manager.ticker = null;
        if (this.splash != null) {
            AppBase.manager.unregister(this.splash);
        }
    }

    void onSplashClosed() {
        getConfig().setLink("login", null);
        TaskManager.getInstance().completeTask(this);
    }

    /** Once the login task has come up, the splash's sprite and dialogs are let go. */
    void dispatchState(Task task, TaskConfig config) {
        if (config.state == 3) {
            TaskManager.getInstance().removeTaskStateListener(this);
            this.sprite = null;
            if (this.alertManager != null) {
                this.alertManager.release();
                this.alertManager = null;
            }
        }
    }

    static AnimatedSprite getSprite(Container container) {
        return container.sprite;
    }

    static void setSprite(Container container, AnimatedSprite sprite) {
        container.sprite = sprite;
    }

    static void goBack(Container container) {
        container.goBack();
    }
}
