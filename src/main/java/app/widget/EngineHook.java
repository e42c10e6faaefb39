package app.widget;

import android.os.Handler;
import android.os.Looper;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * For kind 0, `onPreEngineRestart()` posts the admission release to the main looper so the registry
 * is touched on that thread. `onEngineWillDestroy()` does nothing for kind 0.
 */
public final class EngineHook implements FlutterEngine.EngineLifecycleListener {
    public final int kind;
    public final Object target;

    public EngineHook(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPreEngineRestart() {
        switch (this.kind) {
            case 0:
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new ServiceSyncRunnable((OfflineSyncPlugin) this.target, 0));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onEngineWillDestroy() {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
