package o5;

import android.content.Context;

import app.widget.ChatPreviewNotifier;
import app.widget.NotificationMethodDispatcher;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holder read by NotificationMethodDispatcher through module: the activity for pelsatec/theme_mode
 * (kind 7), or the chat preview notifier for pelsatec/chat_preview (kind 0). Built from a context,
 * it is the chat preview registrar: attachToEngine registers the channel on an engine.
 */
public final class ModuleHolder {
    public final int kind;
    public final Object module;

    public ModuleHolder(int kind, Object module) {
        this.kind = kind;
        this.module = module;
    }

    public ModuleHolder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.kind = 0;
        this.module = new ChatPreviewNotifier(context);
    }

    public final void attachToEngine(FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "pelsatec/chat_preview").setMethodCallHandler(new NotificationMethodDispatcher(0, this));
    }
}
