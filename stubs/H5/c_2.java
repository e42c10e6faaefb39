// Stand-in for ML Kit's MobileVisionBase under its machine name (close releases the detector).
package H5;

import java.io.Closeable;

public abstract class c_2 implements Closeable {
    protected boolean closed;

    @Override
    public void close() {
        closed = true;
    }
}
