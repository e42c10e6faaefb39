package app.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelsatec.pelsatec_app.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import notifications.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the chat messages announced by background chat pushes until the chat_preview job lets
 * Dart preview them, and posts the chat notification under tag "chat:<chatId>" (id 0); a posted
 * preview forgets the chat's kept messages. The list lives in shared preferences, because the push
 * and the job may run in different processes.
 */
public final class ChatPreviewNotifier {
    /**
     * Static, so the push thread and the channel calls of every instance take turns on the list.
     */
    public static final Object lock = new Object();
    public final Context context;
    public final SharedPreferences preferences;
    public final NotificationOpenStore custodyStore;

    public ChatPreviewNotifier(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("pelsatec_chat_preview", 0);
        this.custodyStore = new NotificationOpenStore(this.context);
    }

    /**
     * An entry without an identity, or with a pending one, has not been shown in a preview yet.
     */
    public static boolean isPending(IdentifiedMessage entry) {
        return entry.identity == null || entry.identity.pending;
    }

    /**
     * Keeps a message from a chat push. The same entry delivered twice is kept once.
     */
    public final void keep(IdentifiedMessage entry) throws JSONException {
        Intrinsics.checkNotNullParameter(entry, "entry");
        synchronized (lock) {
            List<IdentifiedMessage> kept = readKept();
            if (!kept.contains(entry)) {
                kept.add(entry);
                writeKept(kept);
            }
        }
    }

    /**
     * Handles a chat_retract: drops the kept entries of the chat with the same message id, then
     * cancels the chat's notification, which may show the retracted message.
     */
    public final void retract(String chatId, String messageId) throws JSONException {
        Intrinsics.checkNotNullParameter(chatId, "chatId");
        synchronized (lock) {
            List<IdentifiedMessage> kept = readKept();
            ArrayList<IdentifiedMessage> remaining = new ArrayList<>();
            for (IdentifiedMessage entry : kept) {
                if (!(entry.message.chatId.equals(chatId) && Objects.equals(entry.message.messageId, messageId))) {
                    remaining.add(entry);
                }
            }
            if (remaining.size() != kept.size()) {
                writeKept(remaining);
            }
        }
        NotificationManager manager = this.context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel("chat:" + chatId, 0);
        }
    }

    /**
     * The kept entries in arrival order, as maps for the channel: chatId, messageId,
     * notificationId, osEventId (null without an identity) and pending.
     */
    public final List<Map<String, Object>> previewMessages() throws JSONException {
        ArrayList<Map<String, Object>> messages = new ArrayList<>();
        synchronized (lock) {
            for (IdentifiedMessage entry : readKept()) {
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("chatId", entry.message.chatId);
                message.put("messageId", entry.message.messageId);
                message.put("notificationId", entry.identity == null ? null : entry.identity.notificationId);
                message.put("osEventId", entry.identity == null ? null : entry.identity.osEventId);
                message.put("pending", isPending(entry));
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Posts (or replaces) the chat's preview notification and forgets the chat's kept messages. It
     * returns false, posting nothing, when an id is malformed, the chat has no pending entry (for
     * example after a retract), the identity does not match the push binding, or notifications are
     * off. A null text shows the default chat text.
     */
    public final boolean applyPreview(String chatId, String notificationId, String osEventId, String text) throws JSONException {
        Intrinsics.checkNotNullParameter(chatId, "chatId");
        Intrinsics.checkNotNullParameter(notificationId, "notificationId");
        Intrinsics.checkNotNullParameter(osEventId, "osEventId");
        String chat = chatId.toLowerCase(Locale.ROOT);
        if (!NotificationOpenHandler.uuidPattern.matches(chat) || !NotificationOpenHandler.notificationIdPattern.matches(notificationId)
                || !NotificationOpenHandler.sha256Pattern.matches(osEventId)) {
            return false;
        }
        synchronized (lock) {
            List<IdentifiedMessage> kept = readKept();
            boolean hasPending = false;
            for (IdentifiedMessage entry : kept) {
                if (entry.message.chatId.equals(chat) && isPending(entry)) {
                    hasPending = true;
                }
            }
            // A tap is only routed when the identity matches the push binding (see
            // NotificationOpenHandler), so a preview that could not be opened is not posted.
            if (!hasPending || !this.custodyStore.matchesPushBinding(notificationId, osEventId)) {
                return false;
            }
            NotificationManager manager = this.context.getSystemService(NotificationManager.class);
            if (manager == null || !manager.areNotificationsEnabled()) {
                return false;
            }
            CardWidgetHelper.ensureNotificationChannels(this.context, manager);
            // The same open intent as a foreground notification: its category carries osEventId,
            // so each event keeps its own PendingIntent.
            Intent openIntent = new Intent(this.context, MainActivity.class).setAction("com.pelsatec.pelsatec_app.NOTIFICATION_OPEN")
                    .addCategory("com.pelsatec.notification." + osEventId)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("notification_id", notificationId).putExtra("os_event_id", osEventId);
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, openIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = CardWidgetHelper.buildNotification(this.context, "chat", contentIntent, null,
                    text == null ? null : StringsKt.take(text, 4096));
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The lock screen shows the default chat text instead of the preview.
            notification.visibility = Notification.VISIBILITY_PRIVATE;
            notification.publicVersion = CardWidgetHelper.buildNotification(this.context, "chat", contentIntent, null, null);
            manager.notify("chat:" + chat, 0, notification);

            ArrayList<IdentifiedMessage> remaining = new ArrayList<>();
            for (IdentifiedMessage entry : kept) {
                if (!entry.message.chatId.equals(chat)) {
                    remaining.add(entry);
                }
            }
            writeKept(remaining);
            return true;
        }
    }

    /**
     * Reads the kept list; called with the lock held. Nothing stored reads as an empty list.
     */
    public final List<IdentifiedMessage> readKept() throws JSONException {
        ArrayList<IdentifiedMessage> kept = new ArrayList<>();
        String stored = this.preferences.getString("messages", null);
        if (stored == null) {
            return kept;
        }
        JSONArray array = new JSONArray(stored);
        for (int index = 0; index < array.length(); index++) {
            JSONObject item = array.getJSONObject(index);
            Message message = new Message(item.getString("chat_id"), item.isNull("message_id") ? null : item.getString("message_id"));
            Identity identity = null;
            if (!item.isNull("notification_id") && !item.isNull("os_event_id")) {
                identity = new Identity(item.getString("notification_id"), item.getString("os_event_id"), item.getBoolean("pending"));
            }
            kept.add(new IdentifiedMessage(message, identity));
        }
        return kept;
    }

    /**
     * Writes the kept list synchronously; called with the lock held. A failed commit throws.
     */
    public final void writeKept(List<IdentifiedMessage> kept) throws JSONException {
        JSONArray array = new JSONArray();
        for (IdentifiedMessage entry : kept) {
            JSONObject item = new JSONObject().put("chat_id", entry.message.chatId)
                    .put("message_id", entry.message.messageId == null ? JSONObject.NULL : entry.message.messageId);
            if (entry.identity != null) {
                item.put("notification_id", entry.identity.notificationId).put("os_event_id", entry.identity.osEventId)
                        .put("pending", entry.identity.pending);
            }
            array.put(item);
        }
        if (!this.preferences.edit().putString("messages", array.toString()).commit()) {
            throw new IllegalStateException("Chat previews could not be stored.");
        }
    }
}
