/*
 * Rewrites a string-to-long map, passed in as an untyped value, so that it holds one entry per id
 * in cardIds, each set to expiresAtMillis, and returns Unit.
 */
package app.widget;

import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Replaces the entries with one entry per card id, each mapped to the same time. */
public final class CardIdMapWriter implements Function1<Object, kotlin.Unit> {
    public final List<String> cardIds;
    public final long expiresAtMillis;

    public CardIdMapWriter(long expiresAtMillis, List<String> cardIds) {
        this.cardIds = cardIds;
        this.expiresAtMillis = expiresAtMillis;
    }

    @Override
    public final kotlin.Unit invoke(Object value) {
        Map<String, Long> entries = (Map<String, Long>) value;
        Intrinsics.checkNotNullParameter(entries, "entries");
        // Clearing first drops every key not in cardIds. A duplicate id just overwrites the same
        // key, so ids [a, a, b] give two entries.
        entries.clear();
        for (String cardId : cardIds) {
            entries.put(cardId, expiresAtMillis);
        }
        return kotlin.Unit.INSTANCE;
    }
}
