package unnamed;

/** Traces which subsystems have started; each class registers its name once, when it loads. */
public final class Logger {
    private Logger() {
    }

    public static void log(String name) {
        System.out.println("[" + name + "] started");
    }
}
