package dispatch;

/**
 * Holds the activity whose window the app_platform/system_ui_rotation handler
 * (NotificationMethodDispatcher kind 6) changes. kind is stored but never read.
 */
public final class RotationDispatcher {
    public final int kind;
    public final Object r;

    public RotationDispatcher(int kind, Object r) {
        this.kind = kind;
        this.r = r;
    }
}
