package D;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import app.widget.CardWidgetHelper;
import app.widget.NotificationMethodDispatcher;
import app.widget.SessionPrefs;
import app.widget.WidgetCipher;
import app.widget.WidgetConfigPreference;
import app.widget.WidgetStorage;
import com.pelsatec.pelsatec_app.PelsatecAppWidgetProvider;
import imagepicker.ImageResizer;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import java.time.Instant;
import java.util.regex.Pattern;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

/**
 * The widget channel plugin: one per Flutter engine, it serves "com.pelsatec/widgets" through
 * NotificationMethodDispatcher kind 8. The activity engines attach it through PluginHelper, so
 * activity holds the host activity while it is attached; the background sync engine attaches it
 * without one, and the methods that need an activity (requestPinWidget, canPinWidget) then answer
 * as if the app were in the background.
 */
public final class WidgetChannelPlugin implements FlutterPlugin, ActivityAware {
    /** Application context for storage, widget and geofence work. */
    public final Context context;
    /** Current widget owner: the session's auth user id while the barrier is OPEN, else null. */
    public final Function1<Context, String> ownerLookup = SessionPrefs::getActiveUserId;
    /** The attached host activity, null while none is attached. */
    public Activity activity;
    /** Cipher behind encrypt/decryptWidgetStorageValue, the one SessionPrefs reads the actor with. */
    public final WidgetCipher cipher = SessionPrefs.prefsHelper;
    public MethodChannel channel;

    public WidgetChannelPlugin(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
    }

    /** Adds this plugin to the engine, which attaches it to the engine and to its activity if any. */
    public final void attachToEngine(FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        engine.getPlugins().add(this);
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "com.pelsatec/widgets");
        methodChannel.setMethodCallHandler(new NotificationMethodDispatcher(8, this));
        this.channel = methodChannel;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        this.channel = null;
        this.activity = null;
    }

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    @Override
    public final void onDetachedFromActivity() {
        this.activity = null;
    }

    /**
     * Completes a launcher configuration: binds widgetId to the instance whose pending config the
     * active owner stored under "pelsatec.widget_instance_config.<owner>.<instanceId>", the same
     * bind step as a confirmed pin request, then redraws the widget. Returns false when the id is
     * not one of this app's widgets, the session is not open, the config is missing or already
     * bound, the payload is missing, or storing fails.
     */
    public final boolean completeConfiguration(int widgetId, String instanceId) {
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        Context context = this.context;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
        if (!Intrinsics.areEqual(info != null ? info.provider : null, new ComponentName(context, PelsatecAppWidgetProvider.class))) {
            return false;
        }
        String owner = ownerLookup.invoke(context);
        if (owner == null) {
            return false;
        }
        // Sanitised as ImageResizer.loadWidgetConfig expects: trimmed, and every character other
        // than letters, digits, underscore and hyphen replaced by an underscore.
        String sanitizedOwner = Pattern.compile("[^A-Za-z0-9_-]").matcher(StringsKt.trim((CharSequence) owner).toString()).replaceAll("_");
        ImageResizer store = new ImageResizer(context);
        try {
            // The same lock as the pin flow, so a pin bind and a configuration never interleave.
            synchronized (WidgetStorage.shared) {
                WidgetConfigPreference claim = store.loadWidgetConfig(instanceId, "pelsatec.widget_instance_config." + sanitizedOwner + "." + instanceId);
                if (claim == null) {
                    return false;
                }
                String payload = store.getAdmittedOwner(instanceId);
                if (payload == null) {
                    return false;
                }
                // A copy of the pending config, marked ready and bound to the widget id.
                JSONObject config = new JSONObject(claim.config.toString());
                config.put("appWidgetId", widgetId);
                config.put("status", "ready");
                config.put("updatedAt", Instant.now().toString());
                store.placeWidget(claim, instanceId, widgetId, config.toString(), payload);
            }
        } catch (Exception e) {
            // placeWidget has already rolled back its own writes.
            return false;
        }
        CardWidgetHelper.updateWidget(context, manager, widgetId, false);
        return true;
    }
}
