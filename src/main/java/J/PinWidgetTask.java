package J;

import D.WidgetChannelPlugin;

import android.app.Activity;

import app.widget.PinResult;
import app.widget.WidgetGeofenceStore;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

/**
 * Posted by the widget channel's requestPinWidget onto the UI thread of the activity the widget
 * plugin was attached to. It asks WidgetGeofenceStore to place the instance on the home screen
 * and answers Dart with the PinResult's wire value.
 */
public final class PinWidgetTask implements Runnable {
    public final MethodChannel.Result result;
    public final Activity activity;
    public final String instanceId;
    public final String storageKey;
    public final WidgetChannelPlugin widgetModule;

    public PinWidgetTask(MethodChannel.Result result, Activity activity, String instanceId, String storageKey,
                WidgetChannelPlugin widgetModule) {
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        Intrinsics.checkNotNullParameter(storageKey, "storageKey");
        Intrinsics.checkNotNullParameter(widgetModule, "widgetModule");
        this.result = result;
        this.activity = activity;
        this.instanceId = instanceId;
        this.storageKey = storageKey;
        this.widgetModule = widgetModule;
    }

    @Override
    public final void run() {
        try {
            // The activity counts as in front only while the plugin is still attached to it and it
            // is not finishing; otherwise the store answers NOT_FOREGROUND after its earlier
            // checks.
            boolean foreground = widgetModule.activity == activity && !activity.isFinishing();
            PinResult pinResult = WidgetGeofenceStore.requestPinWidget(activity, instanceId, storageKey, foreground);
            result.success(pinResult.wireValue());
        } catch (Exception e) {
            // requestPinWidget rethrows launcher failures other than IllegalStateException.
            result.error("widget_pin_failed", "Widget placement is unavailable.", null);
        }
    }
}
