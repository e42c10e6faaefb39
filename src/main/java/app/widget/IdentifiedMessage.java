/*
 * Value pair of a notification Message and an optional Identity, with equality, hashing and string
 * form over both fields. identity may be null and hashes as 0, while message is dereferenced by
 * hashCode, so a null message makes hashCode throw.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;
import notifications.Message;

public final class IdentifiedMessage {
    public final Message message;
    public final Identity identity;

    public IdentifiedMessage(Message message, Identity identity) {
        this.message = message;
        this.identity = identity;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IdentifiedMessage)) {
            return false;
        }
        IdentifiedMessage processedTypingNotice = (IdentifiedMessage) other;
        if (!Intrinsics.areEqual(this.message, processedTypingNotice.message)) {
            return false;
        }
        return Intrinsics.areEqual(this.identity, processedTypingNotice.identity);
    }

    public final int hashCode() {
        // Standard 31-multiplier combination, so two entries with equal fields hash equally.
        int result = this.message.hashCode() * 31;
        Identity identity = this.identity;
        return result + (identity == null ? 0 : identity.hashCode());
    }

    public final String toString() {
        return "Entry(message=" + this.message + ", identity=" + this.identity + ")";
    }
}
