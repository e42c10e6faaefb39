package app.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * For kind 0, `a()` posts the admission release to the main looper so the registry is touched on
 * that thread. `b()` does nothing for kind 0.
 */
public final class EngineHook implements D6.b_2 {
    public final int kind;
    public final Object target;

    public EngineHook(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a() {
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
    public final void b() {
        switch (this.kind) {
            case 0:
                break;
            default:
                ((r6.f_2) this.target).r.q();
                break;
        }
    }
}
