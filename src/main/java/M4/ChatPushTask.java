package M4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import app.widget.ChatPreviewNotifier;
import app.widget.IdentifiedMessage;
import app.widget.Identity;
import app.widget.NotificationOpenHandler;
import app.widget.SyncAdmissionRegistry;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import notifications.Message;

/**
 * The background work of PelsatecChatPushReceiver, run on its own thread (kind 2 is the only kind
 * built). A chat push keeps its message for preview and schedules the chat_preview job; a
 * chat_retract drops the kept message and cancels the chat's notification. The broadcast's
 * PendingResult is finished in every case.
 */
public final class ChatPushTask implements Runnable {
    public final Context context;
    public final boolean isChat;
    public final Bundle extras;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final int kind;

    public ChatPushTask(Context context, boolean isChat, Bundle extras, BroadcastReceiver.PendingResult pendingResult, int kind) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(extras, "extras");
        this.context = context;
        this.isChat = isChat;
        this.extras = extras;
        this.pendingResult = pendingResult;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // The chat id is lowercased with Locale.ROOT, as in the chat tag, and must be a UUID;
            // a push without one is ignored.
            String chatId = this.extras.getString("chat_id");
            chatId = chatId == null ? null : chatId.toLowerCase(Locale.ROOT);
            if (chatId != null && NotificationOpenHandler.uuidPattern.matches(chatId)) {
                ChatPreviewNotifier notifier = new ChatPreviewNotifier(this.context);
                String messageId = this.extras.getString("message_id");
                if (this.isChat) {
                    // The identity is kept only when the push carries both ids in their valid
                    // forms; it stays pending until a preview is posted.
                    String notificationId = this.extras.getString("notification_id");
                    String osEventId = this.extras.getString("os_event_id");
                    Identity identity = null;
                    if (notificationId != null && osEventId != null && NotificationOpenHandler.notificationIdPattern.matches(notificationId)
                            && NotificationOpenHandler.sha256Pattern.matches(osEventId)) {
                        identity = new Identity(notificationId, osEventId, true);
                    }
                    notifier.keep(new IdentifiedMessage(new Message(chatId, messageId), identity));
                    SyncAdmissionRegistry.INSTANCE.scheduleReplayJob(this.context);
                } else {
                    notifier.retract(chatId, messageId);
                }
            }
        } catch (Exception ignored) {
            // A failure drops this push; the thread must not die with it.
        } finally {
            this.pendingResult.finish();
        }
    }
}
