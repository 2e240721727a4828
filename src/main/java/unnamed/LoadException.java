package unnamed;

/** A file that cannot be loaded, such as a map of a newer version. */
public final class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
