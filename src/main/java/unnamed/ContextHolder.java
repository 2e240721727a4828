package unnamed;

import java.util.Hashtable;

public final class ContextHolder {
    Hashtable cache = new Hashtable();
    Environment context;

    public ContextHolder(Environment context) {
        this.context = context;
    }

    /**
     * Returns null only when the holder was built with a null context.
     */
    public final Environment getContext() {
        return this.context;
    }
}
