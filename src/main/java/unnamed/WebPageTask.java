package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;

/**
 * A page task ("hall", "help", "about", "prepay", "lua"): shows LoadingScreen while it fetches
 * the Lua script at its "url" param (a relative url is under Lannetra-Host-Url), runs it with
 * the script libraries, and shows the page over the loading screen, which goes to 10002. A page
 * that cannot be fetched or run leaves the loading screen in its error state (10004).
 *
 * The page's script may define paint(g), keyPressed(code, action), keyReleased(code, action) and
 * pointerEvent(event); it finds the screen's size in screen.width and screen.height. Back returns
 * to the task before it.
 */
public final class WebPageTask extends Task implements Runnable {
    private LoadingScreen loading;

    protected void start() {
        this.loading = new LoadingScreen(this, new ResourceLoader(null));
        AppBase.manager.register(this.loading);
        new Thread(this).start();
    }

    protected void release() {
        AppBase.manager.unregister(this.loading);
    }

    public void run() {
        try {
            String script = new String(fetch(url()), "UTF-8");
            Context context = new Context(this.id);
            FontLibrary.create(context);
            CacheLibrary.create(context);
            HttpLibrary.register(context);
            for (int i = 0; i < AppBase.components.size(); i++) {
                ((ComponentFactory) AppBase.components.elementAt(i)).install(context);
            }
            ScriptObject screen = new ScriptObject(context, new org.luaj.vm2.LuaTable());
            screen.put("width", Context.of(AppBase.instance.getScreenWidth()));
            screen.put("height", Context.of(AppBase.instance.getScreenHeight()));
            context.set("screen", screen);
            context.run(script);
            new PageView(this, context).setContainer(this.loading.getContainer());
            this.loading.setState(10002);
            this.loading.setData(Boolean.TRUE);
        } catch (Throwable e) {
            e.printStackTrace();
            this.loading.setErrorMessage(url() + "\n" + e.toString());
            this.loading.setState(10004);
        }
    }

    private String url() {
        String url = getParam("url");
        return url == null || url.indexOf("://") >= 0 ? url : AppBase.getAppSetting("Lannetra-Host-Url") + url;
    }

    /** The page's bytes, with the download's progress shown on the loading screen. */
    private byte[] fetch(String url) throws Exception {
        HttpConnection connection = HttpConnectionFactory.open(url, Connector.READ, true);
        try {
            int code = connection.getResponseCode();
            if (code != javax.microedition.io.HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " " + connection.getResponseMessage());
            }
            DataInputStream in = connection.openDataInputStream();
            try {
                return NetworkNotifier.readBytes(in, (int) connection.getLength(), this.loading);
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }

    /** The page itself, over the whole screen: hands painting, keys and pointer to the script. */
    private static final class PageView extends ChildNode implements Dispatcher, Listener {
        private final Task task;
        private final Context context;
        private final GraphicsHolder graphics = new GraphicsHolder();
        private final Command back = new Command("\u8fd4\u56de", (byte) 1);

        PageView(Task task, Context context) {
            super(0, 0, AppBase.instance.getScreenWidth(), AppBase.instance.getScreenHeight());
            this.task = task;
            this.context = context;
            setDispatcher(this);
            setListener(this);
            addCommand(this.back);
        }

        protected void initContent() {
        }

        private void call(String name, Object[] args) {
            Object function = this.context.get(name);
            if (function instanceof ScriptFunction) {
                try {
                    this.context.call(function, args);
                } catch (RuntimeException e) {
                    System.out.println("[" + this.context.name + "] " + name + ": " + e.getMessage());
                }
            }
        }

        public void paintChildren(Graphics g) {
            synchronized (this.context) {
                this.graphics.graphics = g;
                call("paint", new Object[] { ScriptWrapper.wrap(this.context, this.graphics) });
            }
        }

        public boolean matches(Cell cell) {
            call(cell.isPressed() ? "keyPressed" : "keyReleased", new Object[] { Context.of(cell.keyCode), Context.of(cell.gameAction) });
            return true;
        }

        public boolean handlePointer(PointerEvent event) {
            call("pointerEvent", new Object[] { PointEventAccessor.create(this.context, event) });
            return true;
        }

        public void onEvent(Event event) {
            if (event.command == this.back) {
                this.task.goBack();
            }
        }
    }
}
