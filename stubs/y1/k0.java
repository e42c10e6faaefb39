// Compile stand-in for Media3's RenderersFactory (library fragment, no job).
package y1;

import android.os.Handler;

public interface k0 {
    f0_2[] l(Handler handler, u_2 videoListener, u_2 audioListener, u_2 textListener, u_2 metadataListener);
}
