package dispatch;

/**
 * Holds the activity whose window the app_platform/system_ui_rotation handler
 * (NotificationMethodDispatcher kind 6) changes. kind is stored but never read.
 */
public final class RotationDispatcher {
    public final int kind;
    public final Object activity;

    public RotationDispatcher(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }
}
