package embedding;

import app.widget.AuthSessionStorage;
import io.flutter.embedding.engine.FlutterEngine;
import kotlin.jvm.internal.Intrinsics;

/**
 * Registered by AuthSessionStorage.attachToEngine on each engine it serves. When that engine is
 * destroyed, its auth session channel leaves AuthSessionStorage.engineChannels, so revocation
 * notices are no longer sent to it.
 */
public final class DetachListener implements FlutterEngine.EngineLifecycleListener {
    public final FlutterEngine engine;

    public DetachListener(FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        this.engine = engine;
    }

    /**
     * A hot restart keeps the engine and its channels, so the entry stays.
     */
    @Override
    public void onPreEngineRestart() {
    }

    @Override
    public void onEngineWillDestroy() {
        synchronized (AuthSessionStorage.lock) {
            AuthSessionStorage.engineChannels.remove(this.engine);
        }
    }
}
