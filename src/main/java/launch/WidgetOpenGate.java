package launch;

import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the widget open that an intent carries: the pelsatec://widget/... links that the widget's
 * launch, configure and card taps open. com.pelsatec/widget_open's takePendingOpen reads and clears
 * pendingOpen, so Dart gets each open once.
 */
public final class WidgetOpenGate {
    public final int kind;
    /**
     * The widget_open channel of the current engine, null while unhooked.
     */
    public Object channel;
    public String pendingOpen;

    public WidgetOpenGate(int kind) {
        this.kind = kind;
    }

    /**
     * Takes the widget link of intent as the pending open when allowed. Returns true only when
     * an open was taken; any other intent leaves the pending open as it was.
     */
    public final boolean consumePending(Intent intent, boolean allowed) {
        if (!allowed || intent == null || !Intrinsics.areEqual(intent.getAction(), Intent.ACTION_VIEW)) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null || !Intrinsics.areEqual(data.getScheme(), "pelsatec") || !Intrinsics.areEqual(data.getHost(), "widget")) {
            return false;
        }
        this.pendingOpen = data.toString();
        return true;
    }
}
