package o5;

import android.content.Context;

import app.widget.ChatPreviewNotifier;
import app.widget.NotificationMethodDispatcher;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holder read by NotificationMethodDispatcher through r: the activity for pelsatec/theme_mode
 * (kind 7), or the chat preview notifier for pelsatec/chat_preview (kind 0). Built from a context,
 * it is the chat preview registrar: x registers the channel on an engine.
 */
public final class c_2 {
    public final int kind;
    public final Object r;

    public c_2(int kind, Object r) {
        this.kind = kind;
        this.r = r;
    }

    public c_2(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.kind = 0;
        this.r = new ChatPreviewNotifier(context);
    }

    public final void x(FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "pelsatec/chat_preview").setMethodCallHandler(new NotificationMethodDispatcher(0, this));
    }
}
