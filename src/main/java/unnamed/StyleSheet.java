/*
 * Reads a whole resource into memory and parses it into one flat table of string values, which
 * getInt and getBoolean convert on each lookup. Every parse adds to the same table, so loading a
 * second sheet replaces earlier keys of the same name.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Style values read from a small CSS-like file: "selector words { name: value; }" gives the key
 * "selector:words:name". Values are numbers (decimal or #rrggbb) or true/false.
 */
public final class StyleSheet {
    private final Hashtable values = new Hashtable();

    public void loadStylesheet(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            StringBuffer text = new StringBuffer();
            // Each byte becomes one char, so only single-byte text comes through intact. A missing
            // resource leaves in null, and the exception that follows is only printed.
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
            parse(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void parse(String text) {
        String selector = "";
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                // Only plain spaces become colons, so "menu item {" gives the selector
                // "menu:item".
                selector = text.substring(start, i).trim().replace(' ', ':');
                start = i + 1;
            } else if (c == ';' || c == '}') {
                String entry = text.substring(start, i).trim();
                // The last colon splits name from value, and colon > 0 skips empty entries. With
                // selector "menu:item", "color: #FF0000;" stores "#FF0000" under
                // "menu:item:color".
                int colon = entry.lastIndexOf(':');
                if (colon > 0) {
                    this.values.put(selector + ":" + entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
                }
                start = i + 1;
            }
        }
    }

    /** 0 for a missing key. */
    public int getInt(String key) {
        String value = (String) this.values.get(key);
        if (value == null) {
            return 0;
        }
        // "#FF0000" gives 16711680; text that is not a number throws NumberFormatException.
        return value.startsWith("#") ? Integer.parseInt(value.substring(1), 16) : Integer.parseInt(value);
    }

    public boolean getBoolean(String key) {
        return "true".equals(this.values.get(key));
    }

    public boolean contains(String key) {
        return this.values.containsKey(key);
    }
}
