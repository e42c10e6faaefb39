// Stand-in for Flutter's FlutterLoader: there is no native engine to load, so initialization has
// nothing to do and the bundle path is the one a Flutter build packs into the app.
package io.flutter.embedding.engine.loader;

import android.content.Context;
import android.os.Handler;

public final class FlutterLoader {
    public void startInitialization(Context applicationContext) {
    }

    /** Runs callback on handler's thread once initialization is complete. */
    public void ensureInitializationCompleteAsync(Context applicationContext, String[] args, Handler callbackHandler, Runnable callback) {
        callbackHandler.post(callback);
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
