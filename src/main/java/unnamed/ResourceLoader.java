package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Opens data by name: a name starting with "/" is a resource of the application, any other is
 * data in the record store (CacheManager), such as "ksp/logo.png" a page has saved. A loader with
 * a base puts it in front of relative names.
 */
public final class ResourceLoader {
    private final String base;

    public ResourceLoader(String base) {
        this.base = base;
    }

    public InputStream openStream(String name) throws IOException {
        if (name.startsWith("/")) {
            return getClass().getResourceAsStream(name);
        }
        byte[] data = CacheManager.getInstance().loadData(this.base == null ? name : this.base + name);
        if (data == null) {
            throw new IOException("Not found: " + name);
        }
        return new ByteArrayInputStream(data);
    }

    /** The image, or null when it cannot be read. */
    public Image loadImage(String name) {
        try {
            InputStream in = openStream(name);
            try {
                return Image.createImage(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
