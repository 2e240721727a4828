package unnamed;

/**
 * Answers the upgrade dialog: confirm opens the upgrade's url through the phone (leaving the
 * application when the phone asks for that); cancel goes on with the login.
 */
final class UpgradeListener implements Listener {
    private final LoginScreen screen;
    private final Command confirm;
    private final String url;
    private final Command cancel;

    UpgradeListener(LoginScreen screen, Command confirm, String url, Command cancel) {
        this.screen = screen;
        this.confirm = confirm;
        this.url = url;
        this.cancel = cancel;
    }

    public void onEvent(Event event) {
        if (event.command == this.confirm) {
            try {
                if (AppBase.midlet.platformRequest(this.url)) {
                    AppBase.exitApp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.command == this.cancel) {
            this.screen.setState(8);
        }
    }
}
