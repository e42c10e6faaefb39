package crypto;

import app.widget.NotificationOpenStore;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * (storageKey, value) -> value through the notification custody cipher. Kind 11 seals the value
 * and kind 12 unseals it; the storage key is bound into the seal, so a value only unseals under
 * the key it was sealed with.
 */
public final class CipherFunction implements Function2 {
    public final int kind;

    public CipherFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object key, Object value) {
        String storageKey = (String) key;
        String text = (String) value;
        Intrinsics.checkNotNullParameter(storageKey, "storageKey");
        Intrinsics.checkNotNullParameter(text, "value");
        switch (this.kind) {
            case 11:
                return NotificationOpenStore.cipher.encrypt(storageKey, text);
            default:
                return NotificationOpenStore.cipher.decrypt(storageKey, text);
        }
    }
}
