/*
 * Binds two commands of a container. The first starts a Worker for this listener on a new thread,
 * and the second calls Container.goBack on the owner; other commands are ignored.
 */
package unnamed;

/**
 * コマンドリスナークラス
 */
final class CommandListener implements Listener {
    private final Container owner;
    private final Command firstCommand;
    final String name;
    private final Command secondCommand;

    /**
     * コンストラクタ
     */
    CommandListener(Container owner, Command firstCommand, String name, Command secondCommand) {
        this.owner = owner;
        this.firstCommand = firstCommand;
        this.name = name;
        this.secondCommand = secondCommand;
    }

    /**
     * イベント処理
     */
    public final void onEvent(Event event) {
        // Commands are matched by identity, not by label. The Worker runs off the event thread, so
        // onEvent returns at once.
        if (event.command == this.firstCommand) {
            new Thread(new Worker(this)).start();
            return;
        }
        if (event.command == this.secondCommand) {
            Container.goBack(this.owner);
        }
    }
}
