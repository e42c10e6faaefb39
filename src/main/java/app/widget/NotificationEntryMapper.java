/*
 * Maps a posted status bar notification to a result chosen by mode. Mode 0 returns an id map for
 * an owned foreground entry whose ids and tag pass the shared patterns and the owner's push
 * binding check. Any other mode returns the notification itself, but only when such an entry fails
 * that check. Both branches read the same three extras and the tag, and both return null when the
 * entry is not owned, has no id or revision, or has a tag that fails the pattern, so a caller can
 * drop nulls to filter.
 */
package app.widget;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * invoke casts its argument to StatusBarNotification, so passing any other type throws
 * ClassCastException.
 */
public final class NotificationEntryMapper implements Function1 {
    public final int mode;
    public final NotificationOpenHandler owner;

    public NotificationEntryMapper(NotificationOpenHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object param1) {
        int mode = this.mode;
        StatusBarNotification entry = (StatusBarNotification) param1;
        switch (mode) {
            case 0:
                {
                    // Identifiers of an owned foreground entry whose tag matches the push binding.
                    Bundle extras = entry.getNotification().extras;
                    Map<String, String> map = null;
                    if (extras != null && extras.getBoolean("pelsatec_owned_foreground_entry")) {
                        String notificationId = extras.getString("pelsatec_foreground_notification_id");
                        String revision = extras.getString("pelsatec_canonical_notification_revision");
                        String tag = entry.getTag();
                        // The id must pass the notification id pattern and the revision must be
                        // present before the hash checks on the revision and tag are tried.
                        if (notificationId != null && NotificationOpenHandler.notificationIdPattern.matches(notificationId) && revision != null) {
                            if (NotificationOpenHandler.sha256Pattern.matches(revision) && tag != null
                                    && NotificationOpenHandler.sha256Pattern.matches(tag)
                                    && owner.handler.matchesPushBinding(notificationId, tag)) {
                                // The LinkedHashMap keeps insertion order: notificationId,
                                // osEventId, canonicalRevision. The tag is stored under osEventId.
                                map = new LinkedHashMap<>();
                                map.put("notificationId", notificationId);
                                map.put("osEventId", tag);
                                map.put("canonicalRevision", revision);
                            }
                        }
                    }
                    return map;
                }
            default:
                {
                    // An owned foreground entry whose tag no longer matches the push binding.
                    String tag = entry.getTag();
                    Bundle extras = entry.getNotification().extras;
                    // An entry counts as foreign only when every format check passes and the
                    // binding check fails. A malformed owned entry stays non-foreign and maps to
                    // null, not to itself.
                    boolean foreignEntry = false;
                    if (extras != null && extras.getBoolean("pelsatec_owned_foreground_entry")) {
                        String notificationId = extras.getString("pelsatec_foreground_notification_id");
                        String revision = extras.getString("pelsatec_canonical_notification_revision");
                        if (notificationId != null && NotificationOpenHandler.notificationIdPattern.matches(notificationId) && revision != null) {
                            if (NotificationOpenHandler.sha256Pattern.matches(revision) && tag != null
                                    && NotificationOpenHandler.sha256Pattern.matches(tag)) {
                                foreignEntry = !owner.handler.matchesPushBinding(notificationId, tag);
                            }
                        }
                    }
                    return !foreignEntry ? null : entry;
                }
        }
    }
}
