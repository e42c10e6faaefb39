// Compile stand-in for Media3's NetworkTypeObserver (library fragment, no job).
package mediautil;

import android.content.Context;

public class NetworkTypeObserver {
    public static NetworkTypeObserver getInstance(Context context) {
        return null;
    }

    public int getNetworkType() {
        return 0;
    }
}
