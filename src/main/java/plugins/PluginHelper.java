package plugins;

import android.content.Context;

import D.WidgetChannelPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import kotlin.jvm.internal.Intrinsics;

/**
 * Registers the app's own plugins on an activity's engine. BaseFlutterActivity calls it from
 * configureFlutterEngine; the widget channel plugin added here is attached to the activity by the
 * engine, which the background sync engine (DispatchTask) never has.
 */
public final class PluginHelper {
    public final Context context;

    public PluginHelper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void register(FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        new WidgetChannelPlugin(context).attachToEngine(engine);
    }
}
