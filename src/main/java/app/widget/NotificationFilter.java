/*
 * Reports whether an incoming message Bundle is a data-only event of the given type: event_type
 * must equal eventType and no key may start with the Firebase Cloud Messaging notification
 * prefixes gcm.n. or gcm.notification.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.os.Bundle;

import java.util.Set;

public final class NotificationFilter {
    public static final boolean isDataOnlyEvent(String eventType, Bundle bundle) {
        if (!Intrinsics.areEqual(bundle.getString("event_type"), eventType)) {
            return false;
        }
        Set<String> keys = bundle.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "keySet(...)");
        // Reached with no keys only when eventType is null and the bundle lacks event_type, since
        // areEqual(null, null) holds.
        if (keys.isEmpty()) {
            return true;
        }
        for (String key : keys) {
            Intrinsics.checkNotNull(key);
            if (StringsKt.startsWith(key, "gcm.n.", false) || StringsKt.startsWith(key, "gcm.notification.", false)) {
                return false;
            }
        }
        return true;
    }
}
