// Compile stand-in for Media3's DefaultRenderersFactory (library fragment, no job).
package k4;

import android.os.Handler;

public class j {
    public j(Object context, int kind) {
    }

    public y1.f0_2[] l(Handler handler, y1.u_2 videoListener, y1.u_2 audioListener, y1.u_2 textListener, y1.u_2 metadataListener) {
        return null;
    }
}
