package unnamed;

/** An answer of the platform's server that lacks what the client needs. */
public final class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
