package app.widget;

import android.content.Context;

import kotlin.text.Regex;

public final class NotificationCustodyBridge {
    /**
     * A notification id is 1 to 160 characters: an alphanumeric first character, then letters,
     * digits, '.', '_', ':' or '-'.
     */
    public static final Regex notificationIdPattern = new Regex("^[A-Za-z0-9][A-Za-z0-9._:-]{0,159}$");
    public static final Regex eventIdPattern = new Regex("^[a-f0-9]{64}$");
    public final NotificationOpenStore store;
    public static final Regex tapNoncePattern = new Regex("^[a-f0-9]{64}$");

    public NotificationCustodyBridge(Context context) {
        this.store = new NotificationOpenStore(context);
    }
}
