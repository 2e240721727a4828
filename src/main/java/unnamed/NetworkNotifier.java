package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** Reports network mode changes, and reads answers while reporting progress. */
public final class NetworkNotifier {
    private NetworkNotifier() {
    }

    public static void notifyChange() {
        System.out.println("[HttpFactory] network mode " + HttpConnectionFactory.getInstance().getNetworkMode() + " ("
                + HttpConnectionFactory.getInstance().getNetworkName() + ")");
    }

    /**
     * Reads exactly length bytes, or up to the end when length is negative (unknown). The screen,
     * if any, gets the percentage read as its data.
     */
    public static byte[] readBytes(DataInputStream in, int length, Widget progress) throws IOException {
        if (length < 0) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
                all.write(chunk, 0, n);
            }
            return all.toByteArray();
        }
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, Math.min(1024, length - read));
            if (n == -1) {
                throw new IOException("Answer ended after " + read + " of " + length + " bytes");
            }
            read += n;
            if (progress != null) {
                progress.setData(new Integer(read * 100 / length));
            }
        }
        return data;
    }
}
