/*
 * Checks the foreground notification calls on the SETTINGS channel: a notification is posted only
 * under the active presentation lease, with notification permission, a non-blank title and an
 * osEventId built with the bound value. Posted notifications are tagged with their osEventId,
 * which trayTags reads back to verify listing, revision-guarded cancels, sweeps after rebinding,
 * and clearing. Other tests cover the chat notification's messaging style and tap intent, cancels
 * by chat id or osEventId, and the settings screens the channel opens. startBound starts
 * MainActivity, grants POST_NOTIFICATIONS only when asked, and binds with "3".
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lease-guarded foreground notifications, tray cleanup and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundNotificationsTest extends NotificationScriptTest {
    /**
     * Revisions are sent as the inherited sha256 of a string; a conditional cancel with another
     * hash is refused.
     */
    static final String REV1 = sha256("rev1");
    /**
     * Base64 image bytes, sent wrapped as a $base64 object for the sender avatar.
     */
    static final String AVATAR = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGO44OCAFTEMLQkA9qhUAcwLY9sAAAAASUVORK5CYII=";

    private void startBound(boolean granted) throws Exception {
        step("{'start':'MainActivity'}");
        if (granted) {
            step("{'grant':'android.permission.POST_NOTIFICATIONS'}");
        }
        bind(null, "3");
    }

    /**
     * The body is derived from the id, and the osEventId from the id and generation, so another
     * generation yields an id the binding refuses.
     */
    private JSONObject present(String lease, String notificationId, String generation, String title, String revision, String eventType) throws Exception {
        return new JSONObject().put("lease", lease).put("notificationId", notificationId).put("osEventId", osEventId(notificationId, generation))
                .put("title", title).put("body", "Body of " + notificationId).put("canonicalRevision", revision).put("eventType", eventType);
    }

    private Object presented(JSONObject args) throws Exception {
        return call(SETTINGS, "presentForegroundNotification", args).get("reply");
    }

    /**
     * Active notifications' tags in tray order; presented ones are tagged with their osEventId.
     */
    private List<String> trayTags() {
        List<String> tags = new ArrayList<>();
        for (StatusBarNotification entry : runner.context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            tags.add(entry.getTag());
        }
        return tags;
    }

    @Test
    public void presentsListsCancelsByRevisionSweepsAndClears() throws Exception {
        startBound(true);
        // A lease must be active before any presentation is accepted.
        assertEquals(true, reply(SETTINGS, "activatePresentationLease", "{'lease':'lease-a'}"));
        assertEquals(true, presented(present("lease-a", "ntf-2001", "3", "Card due", REV1, "card")));
        assertEquals(true, presented(present("lease-a", "ntf-2002", "3", "Message", REV1, "chat")));
        JSONArray listed = (JSONArray) reply(SETTINGS, "listActiveForegroundNotifications", null);
        assertEquals(2, listed.length());
        assertEquals(REV1, listed.getJSONObject(0).getString("canonicalRevision"));
        String cancel = "{'notificationId':'ntf-2001','osEventId':'" + osEventId("ntf-2001", "3") + "','canonicalRevision':'";
        // The revision differs from the one presented, so the cancel is refused and the
        // notification stays.
        assertEquals(false, reply(SETTINGS, "cancelForegroundNotificationIfUnchanged", cancel + sha256("rev2") + "'}"));
        assertEquals(true, reply(SETTINGS, "cancelForegroundNotificationIfUnchanged", cancel + REV1 + "'}"));
        // Only ntf-2002 remains after the matching cancel.
        assertEquals(List.of(osEventId("ntf-2002", "3")), trayTags());

        // Rebinds from the "3" binding to "4"; presentations built with "4" are accepted after
        // this.
        bind(binding("3"), "4");
        assertEquals(true, presented(present("lease-a", "ntf-2003", "4", "Card moved", REV1, "card")));
        // The sweep removes ntf-2002, whose osEventId was built with "3", and keeps ntf-2003.
        assertEquals(true, reply(SETTINGS, "sweepStaleForegroundNotifications", null));
        assertEquals(List.of(osEventId("ntf-2003", "4")), trayTags());
        assertEquals(true, reply(SETTINGS, "clearDeliveredNotifications", null));
        assertEquals(List.of(), trayTags());
        // After clearing, the same presentation under lease-a is refused.
        assertEquals(false, presented(present("lease-a", "ntf-2003", "4", "Card moved", REV1, "card")));
    }

    @Test
    public void presentingIsRefusedWithoutLeasePermissionTitleOrBinding() throws Exception {
        startBound(false);
        assertEquals(true, reply(SETTINGS, "activatePresentationLease", "{'lease':'lease-b1'}"));
        // The lease is active, but without notification permission nothing is posted.
        assertEquals(false, presented(present("lease-b1", "ntf-2001", "3", "Card due", REV1, "card")));
        step("{'grant':'android.permission.POST_NOTIFICATIONS'}");
        // Each call breaks one rule with permission granted: another lease, a blank title, an
        // osEventId built with "4".
        assertEquals(false, presented(present("lease-other", "ntf-2001", "3", "Card due", REV1, "card")));
        assertEquals(false, presented(present("lease-b1", "ntf-2001", "3", " ", REV1, "card")));
        assertEquals(false, presented(present("lease-b1", "ntf-2001", "4", "Card due", REV1, "card")));
        // A late invalidate of an older lease leaves the newer one in force.
        assertEquals(true, reply(SETTINGS, "activatePresentationLease", "{'lease':'lease-b2'}"));
        // Invalidating lease-b1 after lease-b2 was activated answers true and leaves lease-b2
        // usable.
        assertEquals(true, reply(SETTINGS, "invalidatePresentationLease", "{'lease':'lease-b1'}"));
        assertEquals(true, presented(present("lease-b2", "ntf-2001", "3", "Card due", REV1, "card")));
        assertEquals(true, reply(SETTINGS, "invalidatePresentationLease", "{'lease':'lease-b2'}"));
        // Invalidating the active lease stops further presentations.
        assertEquals(false, presented(present("lease-b2", "ntf-2001", "3", "Card due", REV1, "card")));
    }

    @Test
    public void chatNotificationShowsSenderAndAvatarAndItsTapOpensTheEvent() throws Exception {
        startBound(true);
        reply(SETTINGS, "activatePresentationLease", "{'lease':'lease-c'}");
        // The sender name is padded with spaces; the posted sender name is trimmed.
        JSONObject chat = present("lease-c", "ntf-2002", "3", "Message", REV1, "chat").put("senderName", "  Ayşe ")
                .put("senderAvatarBytes", new JSONObject().put("$base64", AVATAR)).put("messageTimestamp", 1700000000000L);
        assertEquals(true, presented(chat));
        Notification posted = runner.context.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
        assertEquals("pelsatec_chat_messages", posted.getChannelId());
        // Private visibility with a public version set, so the locked screen can show the redacted
        // form.
        assertEquals(Notification.VISIBILITY_PRIVATE, posted.visibility);
        assertNotNull(posted.publicVersion);
        // Reads the messaging-style messages back from the notification extras to check the
        // sender.
        Notification.MessagingStyle.Message message = Notification.MessagingStyle.Message.getMessagesFromBundleArray(
                posted.extras.getParcelableArray(Notification.EXTRA_MESSAGES)).get(0);
        assertEquals("Ayşe", message.getSenderPerson().getName().toString());
        assertNotNull(message.getSenderPerson().getIcon());

        // The saved intent of the content PendingIntent is what a tap would launch.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Replays the tap as a new intent to the running activity with the same action and extras;
        // Dart is then told notificationOpened with the id.
        step(new JSONObject().put("newIntent", new JSONObject().put("action", open.getAction())
                .put("extras", new JSONObject().put("notification_id", open.getStringExtra("notification_id")).put("os_event_id", open.getStringExtra("os_event_id")))));
        assertEquals("ntf-2002", toDart("notificationOpened").get(0).getJSONObject("args").getString("notificationId"));
    }

    @Test
    public void targetedCancelsAndSettingsScreens() throws Exception {
        startBound(true);
        reply(SETTINGS, "activatePresentationLease", "{'lease':'lease-d'}");
        presented(present("lease-d", "ntf-2001", "3", "Card due", REV1, "card"));
        NotificationManager manager = runner.context.getSystemService(NotificationManager.class);
        // Posts a chat notification directly, tagged chat: plus the lowercase id, as a chat
        // preview would.
        manager.notify("chat:2aaa0de1-06de-433e-a0f9-d6b0e926cc93", 0, new Notification.Builder(runner.context, "pelsatec_chat_messages").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // A chat id that is not a UUID is refused; the uppercase UUID matches the lowercase tag
        // and cancels it.
        assertEquals(false, reply(SETTINGS, "cancelChatNotifications", "{'chatId':'not-a-uuid'}"));
        assertEquals(true, reply(SETTINGS, "cancelChatNotifications", "{'chatId':'2AAA0DE1-06DE-433E-A0F9-D6B0E926CC93'}"));
        assertEquals(List.of(osEventId("ntf-2001", "3")), trayTags());
        // A bare notification id is not an osEventId and cancels nothing.
        assertEquals(false, reply(SETTINGS, "cancelDeliveredNotification", "{'osEventId':'ntf-2001'}"));
        assertEquals(true, reply(SETTINGS, "cancelDeliveredNotification", "{'osEventId':'" + osEventId("ntf-2001", "3") + "'}"));
        assertEquals(List.of(), trayTags());

        assertEquals(true, reply(SETTINGS, "openSettings", null));
        // Reads the last activity the channel started, to check its action and extras.
        JSONObject started = step("{'show':'startedActivity'}").getJSONObject("startedActivity");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getString("action"));
        assertEquals(runner.context.getPackageName(), started.getJSONObject("extras").getString(Settings.EXTRA_APP_PACKAGE));
        assertEquals(true, reply(SETTINGS, "openSoundSettings", null));
        started = step("{'show':'startedActivity'}").getJSONObject("startedActivity");
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, started.getString("action"));
        assertEquals("pelsatec_chat_messages", started.getJSONObject("extras").getString(Settings.EXTRA_CHANNEL_ID));
    }
}
