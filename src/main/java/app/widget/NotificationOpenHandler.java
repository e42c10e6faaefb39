/*
 * Turns a notification-open Intent into a small map only when the open is well-formed, bound and
 * first-time, and scrubs the Intent so it is not processed twice. extractOpenEvent checks the id
 * format first. It then asks NotificationOpenStore to confirm the binding, by push binding for the
 * open action or from the recipient, device and generation extras otherwise. If that passes, it
 * asks the store to record the open, and stripNotificationExtras does the scrubbing.
 */
package app.widget;

import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class NotificationOpenHandler {
    public static String pendingId;
    public final BaseFlutterActivity store;
    public final NotificationOpenStore handler;
    public MethodChannel channel;
    public String cachedEvent;
    /**
     * Ids start with a letter or digit and are 1 to 160 characters of letters, digits, dot,
     * underscore, colon or hyphen; "a.b:1" matches, "-x" does not.
     */
    public static final Regex notificationIdPattern = new Regex("^[A-Za-z0-9][A-Za-z0-9._:-]{0,159}$");
    public static final Regex sha256Pattern = new Regex("^[a-f0-9]{64}$");
    public static final Regex uuidPattern = new Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");

    public NotificationOpenHandler(BaseFlutterActivity activity) {
        this.store = activity;
        this.handler = new NotificationOpenStore(activity);
    }

    /**
     * Always drops the five notification extras; only an Intent that carried the open action also
     * loses its action and its notification-prefixed categories.
     */
    public static void stripNotificationExtras(Intent intent) {
        if (intent != null) {
            boolean isOpenAction = Intrinsics.areEqual(intent.getAction(), "com.pelsatec.pelsatec_app.NOTIFICATION_OPEN");
            intent.removeExtra("notification_id");
            intent.removeExtra("os_event_id");
            intent.removeExtra("recipient_auth_user_id");
            intent.removeExtra("device_id");
            intent.removeExtra("registration_generation");
            if (isOpenAction) {
                intent.setAction(null);
                Iterable<String> categories = intent.getCategories();
                if (categories != null) {
                    // Matches are collected first and removed afterwards, so the category set is
                    // not changed while it is being iterated.
                    ArrayList collection = new ArrayList();
                    for (Object obj : categories) {
                        String category = (String) obj;
                        Intrinsics.checkNotNull(category);
                        if (StringsKt.startsWith(category, "com.pelsatec.notification.", false)) {
                            collection.add(obj);
                        }
                    }
                    Iterator it = collection.iterator();
                    while (it.hasNext()) {
                        intent.removeCategory((String) it.next());
                    }
                }
            }
        }
    }

    public final Map extractOpenEvent(Intent intent) {
        // Without the open action or a notification_id extra, the Intent is not treated as a
        // notification open and is left untouched.
        if (intent == null || (!Intrinsics.areEqual(intent.getAction(), "com.pelsatec.pelsatec_app.NOTIFICATION_OPEN") && !intent.hasExtra("notification_id"))) {
            return null;
        }
        String notificationId = null;
        try {
            notificationId = intent.getStringExtra("notification_id");
        } catch (Exception ignored) {
        }
        // A missing or malformed id is scrubbed and rejected.
        if (notificationId == null || !notificationIdPattern.matches(notificationId)) {
            stripNotificationExtras(intent);
            return null;
        }
        String osEventId = null;
        try {
            osEventId = intent.getStringExtra("os_event_id");
        } catch (Exception ignored) {
        }
        boolean bindingMatches = true;
        try {
            boolean isOpenAction = Intrinsics.areEqual(intent.getAction(), "com.pelsatec.pelsatec_app.NOTIFICATION_OPEN");
            NotificationOpenStore notificationOpenStore = this.handler;
            if (isOpenAction) {
                bindingMatches = notificationOpenStore.matchesPushBinding(notificationId, osEventId);
            } else {
                String recipientAuthUserId = intent.getStringExtra("recipient_auth_user_id");
                String deviceId = intent.getStringExtra("device_id");
                String pushGeneration = intent.getStringExtra("registration_generation");
                bindingMatches = this.handler.matchesBindingTag(notificationId, recipientAuthUserId, deviceId, pushGeneration, osEventId);
            }
            if (!bindingMatches) {
                stripNotificationExtras(intent);
                return null;
            }
            NotificationOpenStore notificationOpenStore2 = this.handler;
            // False means the open was not newly recorded. The extras stay unless the store
            // reports this open as completed, so an unfinished open can still be read from this
            // Intent later.
            if (!notificationOpenStore2.recordOpen(notificationId, osEventId, null)) {
                if (notificationOpenStore2.isOpenCompleted(notificationId, osEventId)) {
                    stripNotificationExtras(intent);
                }
                return null;
            }
        } catch (Exception ignored) {
            // Any exception in the binding or record steps returns null and leaves the Intent as
            // it is.
            return null;
        }
        // Only a newly recorded open gets here; osEventId may be null in the returned map.
        stripNotificationExtras(intent);
        return MapsKt.mapOf(new Pair("notificationId", notificationId), new Pair("osEventId", osEventId));
    }
}
