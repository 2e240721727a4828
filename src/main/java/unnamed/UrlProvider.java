package unnamed;

/** Where the hall page is. */
public final class UrlProvider {
    private UrlProvider() {
    }

    /** The qk-index the server gave, else the hall task's own url. */
    public static String getHallUrl() {
        String index = AppBase.get("qk-index");
        if (index != null) {
            return index;
        }
        TaskConfig hall = TaskConfigStore.getInstance().find("hall");
        return (String) hall.properties.get("url");
    }
}
