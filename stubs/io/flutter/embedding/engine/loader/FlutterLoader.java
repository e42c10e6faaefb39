// Stand-in for Flutter's FlutterLoader: there is no native engine to load, so initialization only
// records that it happened and the bundle path is the one a Flutter build packs into the app.
package io.flutter.embedding.engine.loader;

import android.content.Context;
import android.os.Handler;

public final class FlutterLoader {
    private boolean initialized;

    public void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
        initialized = true;
    }

    /** Runs callback on handler's thread once initialization is complete. */
    public void ensureInitializationCompleteAsync(Context applicationContext, String[] args, Handler callbackHandler, Runnable callback) {
        initialized = true;
        callbackHandler.post(callback);
    }

    public boolean initialized() {
        return initialized;
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
