package app.widget;

/**
 * Outcome of WidgetGeofenceStore.requestPinWidget, in the order its checks run. The widget
 * channel's requestPinWidget method answers Dart with wireValue(); only REQUESTED means the
 * launcher showed its pin dialog, and the widget is bound later by PelsatecWidgetPinReceiver.
 */
public enum PinResult {
    /** Below API 26, or the launcher cannot pin widgets. */
    UNSUPPORTED("unsupported"),
    /** Invalid instance id, or no pending config for the active owner under the storage key. */
    CONFIG_MISSING("configMissing"),
    /** No activity in front, or the launcher refused because the app is in the background. */
    NOT_FOREGROUND("notForeground"),
    /** The widget session barrier is not OPEN. */
    SESSION_BARRIER("sessionBarrier"),
    /** The instance has no payload readable by the active owner. */
    PAYLOAD_MISSING("payloadMissing"),
    /** A home-screen widget is already bound to the instance. */
    ALREADY_BOUND("alreadyBound"),
    /** The pin file could not be written. */
    STORAGE_FAILED("storageFailed"),
    REQUESTED("requested"),
    LAUNCHER_REJECTED("launcherRejected");

    private final String wireValue;

    PinResult(String wireValue) {
        this.wireValue = wireValue;
    }

    /** The string Dart receives for this result. */
    public final String wireValue() {
        return wireValue;
    }
}
