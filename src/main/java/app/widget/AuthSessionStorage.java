/*
 * Stores auth-session strings in the Flutter shared-preferences file, each encrypted under its own
 * key by one shared keystore cipher, and registers a method channel per attached Flutter engine
 * through which Dart reaches this store. writeValue encrypts and checks the envelope round-trips,
 * commits, reads the entry back, and removes any plaintext legacy entry; while this runs the key
 * sits in pendingKeys. readValue serves plaintext through a per-instance cache keyed on the stored
 * ciphertext, deletes leftover legacy entries, and moves a legacy plaintext value to encrypted
 * form by calling writeValue. Every failed check throws IllegalStateException.
 */
package app.widget;

import app.callbacks.CallbackDispatcher;
import embedding.DetachListener;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class AuthSessionStorage {
    /**
     * One cipher for all instances; encryptor, decryptor and envelopeChecker below are bound to
     * it.
     */
    public static final KeystoreCipher sessionCipher;
    /**
     * Matches a hyphenated 8-4-4-4-12 hexadecimal UUID in either letter case.
     */
    public static final Regex uuidPattern;
    /**
     * Matches a UTC timestamp ending in Z: a signed or unsigned 4 to 6 digit year, then month,
     * day, hour, minute and second, with exactly 3 or 6 fractional digits; seven capture groups.
     */
    public static final Regex timestampPattern;
    static {
        sessionCipher = new KeystoreCipher("pelsatec_auth_session_master_key_v1", "akas1:");
        uuidPattern = new Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
        timestampPattern = new Regex("^([+-]?\\d{4,6})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3}|\\d{6})Z$");
    }

    /**
     * Guards engineChannels, which every instance and every engine share.
     */
    public static final Object lock = new Object();
    /**
     * Shared by every instance. Guarded by lock.
     * Maps each attached engine to its auth session channel. GrantCallback tells the Dart side of
     * these channels about a revoked read witness, and DetachListener drops an engine once it is
     * destroyed.
     */
    public static final LinkedHashMap engineChannels = new LinkedHashMap();
    /**
     * Keys whose write has started but has not yet been verified. Shared by every instance.
     * compareAndSetRecord writes such a key again when it finds the value already in place, which
     * finishes the interrupted write, and WidgetGeofenceStore.hasValidAuthSession trusts no auth
     * grant stored under one.
     */
    public static final LinkedHashSet pendingKeys = new LinkedHashSet();
    /**
     * The same file the Flutter shared_preferences plugin uses, which is why every key here gets
     * the "flutter." prefix.
     */
    public final SharedPreferences preferences;
    /**
     * Maps a key to Pair(ciphertext, plaintext); readValue uses an entry only while the stored
     * ciphertext still equals its first element.
     */
    public final LinkedHashMap decryptedCache = new LinkedHashMap();
    /**
     * Both encrypt and decrypt take the storage key as their first argument, and writeValue and
     * readValue pass the same key to each.
     */
    public final Function2<String, String, String> encryptor = sessionCipher::encrypt;
    public final Function2<String, String, String> decryptor = sessionCipher::decrypt;
    public final Function1<String, Boolean> envelopeChecker = sessionCipher::isEncrypted;

    /**
     * Uses the application context, so the instance keeps no reference to an Activity or other
     * short-lived context.
     */
    public AuthSessionStorage(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", 0);
    }

    /**
     * Can be called for several engines; each gets its own channel, and its DetachListener is
     * registered last.
     */
    public final void attachToEngine(FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(messenger, "getBinaryMessenger(...)");
        // Background task queue on which the channel's calls are handled
        BinaryMessenger.TaskQueue queue = messenger.makeBackgroundTaskQueue();
        MethodChannel channel = new MethodChannel(messenger, "pelsatec/auth_session_storage", StandardMethodCodec.INSTANCE, queue);
        channel.setMethodCallHandler(new CallbackDispatcher(13, channel, this));
        synchronized (lock) {
            engineChannels.put(engine, channel);
        }
        engine.addEngineLifecycleListener(new DetachListener(engine));
    }

    public final void writeValue(String key, String value) {
        String encrypted;
        String prefKey = "flutter." + key;
        // The legacy entry is the same key without the "pelsatec.auth.encrypted.v1." prefix.
        String legacyPrefKey = "flutter." + StringsKt.removePrefix(key, "pelsatec.auth.encrypted.v1.");
        SharedPreferences sharedPreferences = this.preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit().remove(legacyPrefKey);
        // A null value deletes both the encrypted entry and the legacy entry.
        if (value == null) {
            editor.remove(prefKey);
            encrypted = null;
        } else {
            encrypted = encryptor.invoke(key, value);
            // The stored form must be a real envelope that decrypts back to the value
            if (!envelopeChecker.invoke(encrypted).booleanValue() || Intrinsics.areEqual(encrypted, value)) {
                throw new IllegalStateException("Check failed.");
            }
            if (!Intrinsics.areEqual(decryptor.invoke(key, encrypted), value)) {
                throw new IllegalStateException("Check failed.");
            }
            editor.putString(prefKey, encrypted);
        }
        // Marks the key before the commit, so any throw from here on leaves it pending and
        // readValue without allowPending then refuses it.
        LinkedHashSet pending = pendingKeys;
        pending.add(key);
        LinkedHashMap cache = this.decryptedCache;
        // Drops the cached plaintext before writing, so a failed write cannot leave a stale value
        // to be served.
        cache.remove(key);
        if (!editor.commit()) {
            throw new IllegalStateException("Check failed.");
        }
        // Reads back after the commit: a delete must leave neither entry, and a put must store
        // exactly this ciphertext with the legacy entry gone.
        String string = sharedPreferences.getString(prefKey, null);
        if (value == null) {
            if (string != null || sharedPreferences.contains(legacyPrefKey)) {
                throw new IllegalStateException("Check failed.");
            }
        } else if (!Intrinsics.areEqual(string, encrypted) || sharedPreferences.contains(legacyPrefKey)) {
            throw new IllegalStateException("Check failed.");
        }
        // Reached only after every check passed.
        pending.remove(key);
        if (encrypted != null) {
            Intrinsics.checkNotNull(value);
            // Seeds the cache so the next readValue of this ciphertext skips decryption.
            cache.put(key, new Pair(encrypted, value));
        }
    }

    /**
     * Returns null when neither entry exists; with allowPending false, a key left pending by a
     * failed write throws.
     */
    public final String readValue(String key, boolean allowPending) {
        if (!allowPending && pendingKeys.contains(key)) {
            throw new IllegalStateException("Check failed.");
        }
        String prefKey = "flutter." + key;
        String legacyPrefKey = "flutter." + StringsKt.removePrefix(key, "pelsatec.auth.encrypted.v1.");
        // For account-deletion-intent keys, any plaintext legacy entry is refused outright instead
        // of being migrated or ignored.
        if (StringsKt.startsWith(key, "pelsatec.auth.encrypted.v1.neon.app.account-deletion-intent.", false)) {
            if (this.preferences.contains(legacyPrefKey)) {
                throw new IllegalStateException("Check failed.");
            }
        }
        SharedPreferences sharedPreferences = this.preferences;
        String storedValue = sharedPreferences.getString(prefKey, null);
        if (storedValue != null) {
            // A stored value without the cipher's envelope fails rather than being returned as
            // plaintext.
            if (!envelopeChecker.invoke(storedValue).booleanValue()) {
                throw new IllegalStateException("Check failed.");
            }
            LinkedHashMap cache = this.decryptedCache;
            Pair pair = (Pair) cache.get(key);
            // Cache hit only if the cached ciphertext equals the stored one; if another writer
            // replaced the entry, the mismatch forces a fresh decrypt and the cache is
            // overwritten.
            String str = (pair != null && Intrinsics.areEqual(pair.getFirst(), storedValue)) ? (String) pair.getSecond() : null;
            if (str == null) {
                str = decryptor.invoke(key, storedValue);
                cache.put(key, new Pair(storedValue, str));
            }
            // Once the encrypted entry exists, a leftover legacy entry is removed on read.
            if (sharedPreferences.contains(legacyPrefKey) && !sharedPreferences.edit().remove(legacyPrefKey).commit()) {
                throw new IllegalStateException("Check failed.");
            }
            return str;
        }
        String legacyValue = sharedPreferences.getString(legacyPrefKey, null);
        if (legacyValue == null) {
            return null;
        }
        // Move the plaintext entry to its encrypted form
        writeValue(key, legacyValue);
        return legacyValue;
    }
}
