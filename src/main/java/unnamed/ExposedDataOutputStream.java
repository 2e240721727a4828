/*
 * Wraps a stream as a DataOutputStream and hands back the protected underlying stream through
 * getOutput.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

public final class ExposedDataOutputStream extends DataOutputStream {
    public ExposedDataOutputStream(OutputStream stream) {
        super(stream);
    }

    public final OutputStream getOutput() {
        return super.out;
    }
}
