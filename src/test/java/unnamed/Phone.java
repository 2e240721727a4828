package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Test helper: starts the platform server stand-in and the app (MainApp, from its JAD) in
 * MicroEmulator's headless phone in this JVM, once per test class, and presses its keys.
 */
final class Phone {
    static Object server;
    static String host;

    private Phone() {
    }

    static void start() throws Exception {
        start("");
    }

    /** extraJad: more "Name: value" lines for the JAD; $SERVER stands for the server's host:port. */
    static synchronized void start(String extraJad) throws Exception {
        if (AppBase.instance != null) {
            return;
        }
        Class type = Class.forName("PlatformServer");
        server = type.getMethod("start", int.class, java.nio.file.Path.class).invoke(null, 0,
                Paths.get("stubs/server/pages"));
        host = (String) type.getMethod("baseUrl").invoke(server);
        File jad = File.createTempFile("lannetra", ".jad");
        jad.deleteOnExit();
        Writer out = new FileWriter(jad);
        out.write("MIDlet-1: Lannetra, , com.lannetra.MainApp\nMIDlet-Name: Lannetra\nMIDlet-Vendor: Lannetra\n"
                + "MIDlet-Version: 1.0.0\nLannetra-Host-Url: " + host + "\nLannetra-aboutURL: down/ksp/about\n"
                + "qk-phonemodel: MicroEmulator\n" + extraJad.replace("$SERVER", host.substring(7, host.length() - 1)));
        out.close();
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(),
                "com.lannetra.MainApp" });
        waitFor(() -> TaskConfigStore.getInstance().find("logo").state == 3);
    }

    /** Closes the splash with a key and waits for the login screen's form. */
    static LoginScreen toLogin() throws Exception {
        start();
        press(Canvas.FIRE);
        waitFor(() -> AppBase.manager.current() instanceof LoginScreen && field(AppBase.manager.current(), "panel") != null
                && dialog() == null);
        return (LoginScreen) AppBase.manager.current();
    }

    /**
     * Waits for the login form that holds the named item, built and idle: the screen's worker
     * drops a state set while it is still building (no user is that quick).
     */
    static void shown(LoginScreen login, String item) throws Exception {
        waitFor(() -> field(login, "panel") != null
                && ((ScrollPanel) field(login, "panel")).indexOfItem((Component2) field(login, item)) >= 0
                && (Integer) field(login, "state") == 0);
    }

    interface Check {
        boolean done() throws Exception;
    }

    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases the key of a game action, as the phone's keypad does. */
    static void press(int gameAction) {
        key(AppBase.manager.canvas.getKeyCode(gameAction));
    }

    static void key(int code) {
        AppBase.manager.onKeyPressed(code);
        AppBase.manager.onKeyReleased(code);
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    /** The lines of the dialog shown over the current screen, or null. */
    static String dialog() throws Exception {
        Widget target = AppBase.manager.target();
        return target == AppBase.manager.current() ? null : String.join("", (Vector<String>) field(target, "lines"));
    }

    static Object server(String method) throws Exception {
        return server.getClass().getMethod(method).invoke(server);
    }

    /** Runs a script with the libraries a page gets; HOST is the server and pause() waits 5 ms. */
    static Context page(String script) {
        Context context = new Context("test");
        FontLibrary.create(context);
        CacheLibrary.create(context);
        HttpLibrary.register(context);
        new ComponentFactory().install(context);
        context.set("HOST", Phone.host);
        // Record-store dates are in milliseconds: pause() keeps two saves apart.
        context.set("pause", new org.luaj.vm2.lib.ZeroArgFunction() {
            public org.luaj.vm2.LuaValue call() {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return NONE;
            }
        });
        context.run(script);
        return context;
    }
}
