package notifications;

import kotlin.jvm.internal.Intrinsics;

/**
 * A chat message announced by a data-only chat push: the chat it belongs to (lowercased UUID) and
 * the message id the push carried, which may be missing. A chat_retract names the same pair.
 */
public final class Message {
    public final String chatId;
    public final String messageId;

    public Message(String chatId, String messageId) {
        Intrinsics.checkNotNullParameter(chatId, "chatId");
        this.chatId = chatId;
        this.messageId = messageId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Message)) {
            return false;
        }
        Message message = (Message) other;
        return Intrinsics.areEqual(this.chatId, message.chatId) && Intrinsics.areEqual(this.messageId, message.messageId);
    }

    @Override
    public final int hashCode() {
        int result = this.chatId.hashCode() * 31;
        String messageId = this.messageId;
        return result + (messageId == null ? 0 : messageId.hashCode());
    }

    @Override
    public final String toString() {
        return "Message(chatId=" + this.chatId + ", messageId=" + this.messageId + ")";
    }
}
