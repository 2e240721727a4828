package unnamed;

/** The "login" task: shows LoginScreen, and completes when the screen closes. */
public final class LoginTask extends Task {
    private LoginScreen screen;

    protected void start() {
        this.screen = new LoginScreen(this);
        AppBase.manager.register(this.screen);
    }

    protected void release() {
        if (this.screen != null) {
            AppBase.manager.unregister(this.screen);
        }
    }

    void onLoginClosed() {
        AppBase.manager.unregister(this.screen);
        TaskManager.getInstance().completeTask(this);
    }
}
