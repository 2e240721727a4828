package unnamed;

/**
 * The logged-in session: its timer ticks AdRegistry each second, so the keep-alive goes out on
 * time, and the ad strip listens for pushed ads.
 */
public final class Session implements Runnable {
    private static Thread timer;

    private Session() {
    }

    public static synchronized void start() {
        if (timer != null) {
            return;
        }
        new AdvertiseItem(0, 0, AppBase.instance.getScreenWidth(), FontHolder.font.getHeight() + 4);
        timer = new Thread(new Session());
        timer.start();
    }

    public void run() {
        while (true) {
            AdRegistry.get().tick(System.currentTimeMillis());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
