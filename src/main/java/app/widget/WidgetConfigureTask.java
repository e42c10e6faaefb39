package app.widget;

import D.X1_2;

import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import com.pelsatec.pelsatec_app.WidgetConfigureActivity;

public final class WidgetConfigureTask implements Runnable {
    public final WidgetConfigureActivity activity;
    public final MethodChannel.Result callback;
    public final X1_2 configStore;
    public final String authUserId;
    public final Integer requestedWidgetId;

    public WidgetConfigureTask(MethodChannel.Result callback, WidgetConfigureActivity activity, Integer requestedWidgetId,
                               X1_2 configStore, String authUserId) {
        this.callback = callback;
        this.activity = activity;
        this.requestedWidgetId = requestedWidgetId;
        this.configStore = configStore;
        this.authUserId = authUserId;
    }

    @Override
    public final void run() {
        try {
            // Unboxing throws if requestedWidgetId is null; the catch below reports that as a
            // failure.
            int widgetId = requestedWidgetId;
            boolean configured;
            // Only the widget id the activity holds counts; any other id reports false.
            if (activity.getAppWidgetId() == widgetId) {
                configured = true;
                // resultDelivered makes the result be set and the activity finished at most once.
                // Later runs report true without storing again.
                if (!activity.resultDelivered) {
                    // A finishing activity or a failed store reports false and leaves
                    // resultDelivered unset.
                    if (!activity.isFinishing() && configStore.r(requestedWidgetId, authUserId)) {
                        activity.resultDelivered = true;
                        // -1 is RESULT_OK, and "appWidgetId" is the standard extra that carries
                        // the widget id.
                        activity.setResult(-1, new Intent().putExtra("appWidgetId", widgetId));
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
