package unnamed;

/** A command chosen from the soft keys. */
public final class Event {
    public final Command command;

    public Event(Command command) {
        this.command = command;
    }

    public boolean isActive() {
        return this.command != null;
    }
}
