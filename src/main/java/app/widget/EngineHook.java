package app.widget;

import android.os.Handler;
import android.os.Looper;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * For kind 0, `onPreEngineRestart()` posts the admission release to the main looper so the registry
 * is touched on that thread. `onEngineWillDestroy()` posts the same release: the engine dies with
 * its runtime, and Dart's replies to the detach handoff may never come.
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
                new Handler(Looper.getMainLooper()).post(new ServiceSyncRunnable((OfflineSyncPlugin) this.target, 0));
                break;
            default:
                break;
        }
    }
}
