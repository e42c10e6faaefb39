/*
 * Finishes a widget configuration activity from a Flutter method call. When the requested widget
 * id matches the activity's own id and no result has been delivered yet, it asks configStore to
 * complete the configuration, sets RESULT_OK with the id and finishes the activity. The caller
 * receives success(true) when configured, success(false) otherwise, or an error on any exception.
 */
package app.widget;

import D.WidgetChannelPlugin;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import com.pelsatec.pelsatec_app.WidgetConfigureActivity;

public final class WidgetConfigureTask implements Runnable {
    public final WidgetConfigureActivity activity;
    public final MethodChannel.Result callback;
    public final WidgetChannelPlugin configStore;
    public final String instanceId;
    public final Integer requestedWidgetId;

    public WidgetConfigureTask(MethodChannel.Result callback, WidgetConfigureActivity activity, Integer requestedWidgetId,
                               WidgetChannelPlugin configStore, String instanceId) {
        this.callback = callback;
        this.activity = activity;
        this.requestedWidgetId = requestedWidgetId;
        this.configStore = configStore;
        this.instanceId = instanceId;
    }

    @Override
    public final void run() {
        try {
            // Unboxing throws on a null requestedWidgetId, and the catch below turns that into the
            // error reply.
            int widgetId = requestedWidgetId;
            boolean configured;
            if (activity.getAppWidgetId() == widgetId) {
                configured = true;
                // A repeat call after the result was delivered still reports true, without
                // completing the configuration again.
                if (!activity.resultDelivered) {
                    // completeConfiguration is skipped when the activity is already finishing, and
                    // the call then reports false.
                    if (!activity.isFinishing() && configStore.completeConfiguration(requestedWidgetId, instanceId)) {
                        activity.resultDelivered = true;
                        // "appWidgetId" is the standard extra that carries the widget id.
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", widgetId));
                        activity.finish();
                    } else {
                        configured = false;
                    }
                }
            } else {
                configured = false;
            }
            callback.success(configured);
        } catch (Exception e) {
            callback.error("widget_configuration_failed", "Widget configuration could not complete.", null);
        }
    }
}
