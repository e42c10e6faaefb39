package app;

import app.widget.NotificationFilter;

/**
 * Holds the push filter instance. NotificationFilter's check is static, so callers use the class
 * and this instance is only read.
 */
public final class PushNotifications {
    public static final NotificationFilter filter = new NotificationFilter();

    private PushNotifications() {
    }
}
