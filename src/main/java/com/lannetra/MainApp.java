/*
 * Application start-up: loads the stylesheet, adds a component factory, then registers a set of
 * TaskConfig entries in TaskConfigStore. Each entry pairs an id with the class TaskManager should
 * instantiate and, for page tasks, a url parameter. After choosing the network mode from an
 * application property, it submits the "logo" request, and the first TaskManager.getInstance call
 * starts the thread that executes it.
 */
package com.lannetra;

import unnamed.QuitTask;
import unnamed.TaskManager;
import unnamed.LoginTask;
import unnamed.Container;
import unnamed.AppBase;
import unnamed.TaskRequest;
import unnamed.TaskConfig;
import unnamed.KeepAliveTask;
import unnamed.HttpConnectionFactory;
import unnamed.TaskConfigStore;
import unnamed.WebPageTask;
import unnamed.ComponentFactory;

public class MainApp extends AppBase {

    protected final void startApp() {
        styleSheet.loadStylesheet("/res/ui/platform/stylesheet.css");
        components.addElement(new ComponentFactory());

        // Page URLs are built by plain concatenation with relative paths, so no separator is
        // inserted between this setting and a path such as "ksp/down/hall".
        String serverURL = getAppSetting("Lannetra-Host-Url");
        String debugURL = midlet.getAppProperty("Debug-URL");

        final TaskConfig lua = new TaskConfig();
        lua.id = "lua";
        // Each class name is read from a freshly built instance; executeRequest later requires a
        // stored config's class name to be non-null.
        lua.className = new WebPageTask().getClass().getName();
        TaskConfigStore.getInstance().register(lua);

        final TaskConfig keepalive = new TaskConfig();
        keepalive.id = "keepalive";
        keepalive.className = new KeepAliveTask().getClass().getName();
        // Mode 1 keeps keepalive out of the foreground: TaskManager lets only mode 0 tasks
        // displace the current task or become it.
        keepalive.mode = 1;
        TaskConfigStore.getInstance().register(keepalive);

        TaskConfig hall = new TaskConfig();
        hall.id = "hall";
        hall.className = new WebPageTask().getClass().getName();
        // A debug URL replaces the hall address only when it holds something besides whitespace.
        if (debugURL == null || debugURL.trim().length() == 0) {
            hall.putParam("url", serverURL + "ksp/down/hall");
        } else {
            hall.putParam("url", debugURL);
        }
        hall.putParam("login", null);
        TaskConfigStore.getInstance().register(hall);

        TaskConfig login = new TaskConfig();
        login.id = "login";
        login.className = new LoginTask().getClass().getName();
        TaskConfigStore.getInstance().register(login);

        TaskConfig help = new TaskConfig();
        help.id = "help";
        help.className = new WebPageTask().getClass().getName();
        help.putParam("url", serverURL + "down/ksp/help");
        help.putParam("login", null);
        TaskConfigStore.getInstance().register(help);

        TaskConfig about = new TaskConfig();
        about.id = "about";
        about.className = new WebPageTask().getClass().getName();
        // If the about property is absent, Java string concatenation appends the text "null" to
        // serverURL.
        about.putParam("url", serverURL
                + midlet.getAppProperty("Lannetra-aboutURL"));
        about.putParam("login", null);
        TaskConfigStore.getInstance().register(about);

        TaskConfig quit = new TaskConfig();
        quit.id = "quit";
        quit.className = new QuitTask().getClass().getName();
        TaskConfigStore.getInstance().register(quit);

        TaskConfig logo = new TaskConfig();
        logo.id = "logo";
        logo.className = new Container().getClass().getName();
        TaskConfigStore.getInstance().register(logo);

        final TaskConfig prepay = new TaskConfig();
        prepay.id = "prepay";
        prepay.className = new WebPageTask().getClass().getName();
        prepay.putParam("url", "ksp/down/prepay");
        prepay.putParam("taskType", "foreground");
        prepay.mode = 0;
        TaskConfigStore.getInstance().register(prepay);

        String mode = midlet.getAppProperty("Lannetra-Net-Mode");
        if (mode != null && mode.trim().length() > 0) {
            // Matching is case-insensitive and by substring, and "wap" is tested first: "WAP-Net"
            // becomes "wap-net" and selects mode 0, while a value containing neither leaves the
            // factory's mode untouched.
            mode = mode.toLowerCase();
            if (mode.indexOf("wap") != -1) {
                try {
                    // Failures here are only printed, so start-up goes on to submit the logo
                    // request.
                    HttpConnectionFactory.getInstance().setNetworkMode(
                            (byte) 0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mode.indexOf("net") != -1) {
                try {
                    HttpConnectionFactory.getInstance().setNetworkMode(
                            (byte) 1, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            TaskRequest logoRequest = new TaskRequest("logo");
            TaskManager.getInstance().submit(logoRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
