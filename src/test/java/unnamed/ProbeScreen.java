/*
 * A Widget that acts as its own record matcher, pointer dispatcher and command listener, and keeps
 * in order each key cell, pointer event and command it gets, for tests to inspect. Building it
 * registers it with the app's screen manager, and initContent unregisters it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A test screen that records the keys, pointer events and commands it gets. */
final class ProbeScreen extends Widget implements RecordMatcher, Dispatcher, Listener {
    final Vector<Cell> cells = new Vector<Cell>();
    final Vector<PointerEvent> pointer = new Vector<PointerEvent>();
    final Vector<Command> commands = new Vector<Command>();

    ProbeScreen(Command... commands) {
        setHandler(this);
        setDispatcher(this);
        setListener(this);
        for (Command command : commands) {
            addCommand(command);
        }
        AppBase.manager.register(this);
    }

    protected void paintContent(Graphics g) {
    }

    protected void initContent() {
        AppBase.manager.unregister(this);
    }

    /**
     * Records the cell and returns true for every cell.
     */
    public boolean matches(Cell cell) {
        this.cells.add(cell);
        return true;
    }

    public boolean handlePointer(PointerEvent event) {
        this.pointer.add(event);
        return true;
    }

    public void onEvent(Event event) {
        this.commands.add(event.command);
    }
}
