package unnamed;

/** An error raised in a script by a library call; scripts can catch it with pcall. */
public final class LuaError extends org.luaj.vm2.LuaError {
    public LuaError(String message) {
        super(message);
    }
}
