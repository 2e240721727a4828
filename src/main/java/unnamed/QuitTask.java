/*
 * A task whose start ends the application through AppBase.exitApp.
 */
package unnamed;

/**
 * 退出程序
 */
public final class QuitTask extends Task {

	protected final void start() {
		AppBase.exitApp();
	}

}
