/*
 * Thin static wrappers over the platform notification and app widget APIs, fixing the channel ids
 * "pelsatec_chat_messages", "pelsatec_cards" and "fcm_fallback_notification_channel" in one place
 * so lookups and creation use the same strings.
 */
package app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public abstract class NotificationHelper {
    public static void placeholder() {
    }

    /**
     * Returns the platform's answer to the pin request; false means the launcher does not support
     * pinning, and pendingIntent is sent only if the user pins the widget.
     */
    public static boolean requestPinWidget(AppWidgetManager appWidgetManager, ComponentName componentName, PendingIntent pendingIntent) {
        return appWidgetManager.requestPinAppWidget(componentName, null, pendingIntent);
    }

    /**
     * Returns null if the channel has not been created yet.
     */
    public static NotificationChannel getChatMessagesChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("pelsatec_chat_messages");
    }

    public static NotificationChannel getCardsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("pelsatec_cards");
    }

    public static Notification.Builder createActivityBuilder(BaseFlutterActivity baseFlutterActivity, String channelId) {
        return new Notification.Builder(baseFlutterActivity, channelId);
    }

    public static Notification.Builder createContextBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * Takes importance before name, the reverse of the NotificationChannel constructor order, so
     * call sites must pass arguments in this order.
     */
    public static NotificationChannel createFallbackChannel(int importance, String name) {
        return new NotificationChannel("fcm_fallback_notification_channel", name, importance);
    }

    public static NotificationChannel createChannel(int importance, String channelId, String name) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static void setGroupAlertSummary(Notification.Builder builder) {
        // Only the group summary alerts.
        builder.setGroupAlertBehavior(1);
    }
}
