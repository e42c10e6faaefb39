/*
 * Keeps a local custody record of notification opens. recordOpen seals an open payload into a
 * SQLite table keyed by a SHA-256 event key, pendingOpenPage pages through the opens not yet
 * completed, and completeOpen copies one open into a completions table and deletes it from the
 * pending table within one transaction. Admission depends on a sealed push binding kept in shared
 * preferences: setPushBinding writes it under a compare-and-set rule, and resolveScope reads it to
 * derive the admission scope. The public operations synchronize on one static lock shared by all
 * instances, and the unlocked helpers such as resolveScope, findOpen, readPushBinding and
 * storePushBinding are invoked under that lock by the shown callers.
 */
package app.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crypto.CipherFunction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationOpenStore {
    // Set while a sealed binding is being written, so a repeated write of the same binding finishes it.
    public static boolean writingBinding;
    /**
     * An id starts with a letter or digit and has 1 to 160 characters in total, drawn from
     * letters, digits, dot, underscore, colon and hyphen.
     */
    public static final Regex notificationIdPattern = new Regex("^[A-Za-z0-9][A-Za-z0-9._:-]{0,159}$");
    /**
     * Event ids and tap nonces must be 64 lowercase hex characters, the same form that digestKey
     * and eventKey produce.
     */
    public static final Regex osEventHashPattern = new Regex("^[a-f0-9]{64}$");
    public static final Regex tapNonceHashPattern = new Regex("^[a-f0-9]{64}$");
    /**
     * Static, so every instance in the process serializes on this one monitor.
     */
    public static final Object lock = new Object();
    /**
     * Holds the page cursors already warned about; it is capped at 64 entries in pendingOpenPage.
     */
    public static final LinkedHashSet sealedPageCursors = new LinkedHashSet<>();
    public static final KeystoreCipher cipher = new KeystoreCipher("pelsatec_notification_custody_master_key_v1", "aknc1:");
    /**
     * Both functions take a key and a value. Open rows use their event key, and the binding uses
     * the fixed key push_binding; unsealing passes the same key that sealing did.
     */
    public final Function2 sealer;
    public final Function2 unsealer;
    public final SharedPreferences preferences;
    public final NotificationOpenDatabase databaseHelper;

    /**
     * Both preferences and the database helper are built from the application context. The helper
     * receives database version 2.
     */
    public NotificationOpenStore(Context context) {
        CipherFunction sealFunction = new CipherFunction(11);
        CipherFunction unsealFunction = new CipherFunction(12);
        sealer = sealFunction;
        unsealer = unsealFunction;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("pelsatec_notification_custody_v1", 0);
        preferences = prefs;
        Context applicationContext = context.getApplicationContext();
        databaseHelper = new NotificationOpenDatabase(applicationContext, "pelsatec_notification_opens_v1.db", null, 2);
    }

    /**
     * Hex-encodes the SHA-256 of the UTF-8 bytes, two lowercase characters per byte via %02x,
     * giving 64 characters that match osEventHashPattern.
     */
    public static String digestKey(final String id) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = id.getBytes(StandardCharsets.UTF_8);
        byte[] digest = messageDigest.digest(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte value : digest) {
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
    }

    /**
     * Hashing a JSON array rather than joined strings keeps the element boundaries, so two
     * different id pairs never hash the same input. A null osEventId is written as JSON null.
     */
    public static String eventKey(final String notificationId, final String osEventId) throws NoSuchAlgorithmException {
        String key = new JSONArray(Arrays.asList(new String[]{notificationId, osEventId})).toString();
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte value : digest) {
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
    }

    /**
     * Version 1 has no nonce and version 2 adds local_tap_nonce. Stored rows are checked against a
     * freshly built payload by string equality, so changing how this string is built makes
     * existing rows fail those checks.
     */
    public static String openPayload(final String notificationId, final String osEventId, final String localTapNonce) {
        try {
            JSONObject payload = new JSONObject().put("version", localTapNonce == null ? 1 : 2).put("notification_id", notificationId)
                    .put("os_event_id", osEventId == null ? JSONObject.NULL : osEventId);
            if (localTapNonce != null) {
                payload.put("local_tap_nonce", localTapNonce);
            }
            return payload.toString();
        } catch (Throwable thrown) {
            // A JSONException from put is rethrown unchanged even though this method declares no
            // checked exception.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Callers pass the notification id as the first value, so the resulting hash binds one
     * notification to one user, device and registration generation.
     */
    public static String pushScope(final String appId, final String userId, final String deviceId, final String generation) throws NoSuchAlgorithmException {
        String key = new JSONArray(Arrays.asList(new String[]{"pelsatec_app", appId, userId, deviceId, generation})).toString();
        return digestKey(key);
    }

    /**
     * A nonce is allowed only together with an osEventId, while a null osEventId without a nonce
     * passes. Every failure throws IllegalArgumentException.
     */
    public static void requireValidIds(final String notificationId, final String osEventId, final String localTapNonce) {
        if (!notificationIdPattern.matches(notificationId)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        } else if (osEventId != null && !osEventHashPattern.matches(osEventId)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        } else if (localTapNonce != null && (osEventId == null || !tapNonceHashPattern.matches(localTapNonce))) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
    }

    /**
     * Returns true once the open is completed, including on a repeated call: it checks the stored
     * payload and removes any leftover pending row. An unknown open returns false without writing.
     * Any failed check throws, and endTransaction in finally then rolls back everything done in
     * this call.
     */
    public final boolean completeOpen(final String notificationId, final String osEventId, final String localTapNonce) throws IOException, NoSuchAlgorithmException {
        synchronized (lock) {
            requireValidIds(notificationId, osEventId, localTapNonce);
            String key = eventKey(notificationId, osEventId);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                String payload = openPayload(notificationId, osEventId, localTapNonce);
                Pair completion = findOpen(database, "notification_open_completions", key);
                if (completion != null) {
                    // The completion must hold exactly the payload these ids and this nonce
                    // produce; a different nonce or version throws.
                    if (!Objects.equals(completion.getFirst(), payload)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Pair open = findOpen(database, "notification_opens", key);
                    if (open != null) {
                        if (!Objects.equals(open.getFirst(), payload)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        if (database.delete("notification_opens", "event_key = ?", new String[]{key}) != 1) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                } else {
                    Pair open = findOpen(database, "notification_opens", key);
                    if (open == null) {
                        return false;
                    }
                    if (!Objects.equals(open.getFirst(), payload)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ContentValues values = new ContentValues();
                    values.put("event_key", key);
                    // The completion copies the already sealed text rather than the plain payload,
                    // so findOpen later unseals it with the same event key.
                    values.put("value", (String) open.getSecond());
                    values.put("completed_at", Long.valueOf(System.currentTimeMillis()));
                    database.insertOrThrow("notification_open_completions", null, values);
                    // Exactly one row must be deleted; any other count throws and rolls back the
                    // insert above.
                    if (database.delete("notification_opens", "event_key = ?", new String[]{key}) != 1) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return true;
        }
    }

    /**
     * Returns the admission scope hash for an open, or null when the binding cannot produce this
     * osEventId. With a tap nonce only the local path applies, and the event id must equal the
     * digest of the local open array including the nonce. Without a nonce, a push event id
     * matching pushScope wins, and otherwise the local digest without a nonce is tried. Both local
     * paths give the same scope for one actor and epoch, so those opens share one pending quota.
     */
    public final String resolveScope(final String notificationId, final String osEventId, final String localTapNonce) throws NoSuchAlgorithmException, JSONException {
        String pushBinding = readPushBinding();
        JSONObject state;
        if (pushBinding != null) {
            state = new JSONObject(pushBinding);
        } else {
            state = null;
        }

        if (state != null) {
            String actorId = state.optString("local_open_actor_id");
            // optString returns an empty string for a missing key, so missing and empty values
            // both become null here.
            if (actorId.length() <= 0) {
                actorId = null;
            }

            String epoch = state.optString("local_open_epoch");
            if (epoch.length() <= 0) {
                epoch = null;
            }

            if (localTapNonce != null) {
                if (actorId != null && epoch != null) {
                    String openKey = new JSONArray(Arrays.asList(new String[]{"pelsatec_app", "local_open", notificationId, actorId, epoch, localTapNonce})).toString();
                    if (Objects.equals(osEventId, digestKey(openKey))) {
                        String scopeKey = new JSONArray(Arrays.asList(new String[]{"pelsatec_app", "local_scope", actorId, epoch})).toString();
                        return digestKey(scopeKey);
                    }
                }
            } else {
                JSONObject binding = state.optJSONObject("binding");
                if (binding != null) {
                    // getString throws JSONException if the binding lacks any of these three keys,
                    // and the exception propagates to the caller.
                    String authUserId = binding.getString("auth_user_id");
                    String deviceId = binding.getString("device_id");
                    String generation = binding.getString("registration_generation");
                    if (Objects.equals(osEventId, pushScope(notificationId, authUserId, deviceId, generation))) {
                        String scopeKey = new JSONArray(Arrays.asList(new String[]{"pelsatec_app", "push_scope",
                                binding.getString("auth_user_id"), binding.getString("device_id"),
                                binding.getString("registration_generation")})).toString();
                        return digestKey(scopeKey);
                    }
                }

                if (actorId != null && epoch != null) {
                    String openKey = new JSONArray(Arrays.asList(new String[]{"pelsatec_app", "local_open", notificationId, actorId, epoch})).toString();
                    if (Objects.equals(osEventId, digestKey(openKey))) {
                        String scopeKey = new JSONArray(Arrays.asList(new String[]{"pelsatec_app", "local_scope", actorId, epoch})).toString();
                        return digestKey(scopeKey);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns true when the open is pending after the call, either newly inserted or already
     * present with an identical payload. It returns false for a null osEventId, an unresolved
     * scope, an already completed open, or a full scope.
     */
    public final boolean recordOpen(final String notificationId, final String osEventId, final String localTapNonce) throws IOException, NoSuchAlgorithmException, JSONException {
        synchronized (lock) {
            requireValidIds(notificationId, osEventId, localTapNonce);
            if (osEventId == null) {
                return false;
            }

            String scope = resolveScope(notificationId, osEventId, localTapNonce);
            if (scope == null) {
                return false;
            }

            String key = eventKey(notificationId, osEventId);
            String payload = openPayload(notificationId, osEventId, localTapNonce);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                Pair completion = findOpen(database, "notification_open_completions", key);
                if (completion != null) {
                    if (!Objects.equals(completion.getFirst(), payload)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    return false;
                }

                Pair open = findOpen(database, "notification_opens", key);
                if (open != null) {
                    if (!Objects.equals(open.getFirst(), payload)) {
                        throw new IllegalStateException("Check failed.");
                    }
                } else {
                    long pendingCount;
                    // Only rows in this scope that have no completion row are counted.
                    try (Cursor cursor = database.rawQuery("SELECT count(*) FROM notification_opens o WHERE o.admission_scope = ? AND NOT EXISTS (SELECT 1 FROM notification_open_completions c WHERE c.event_key = o.event_key)", new String[]{scope})) {
                        if (!cursor.moveToFirst()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        pendingCount = cursor.getLong(0);
                    }

                    // Each admission scope keeps at most 1024 pending opens.
                    if (pendingCount >= 1024) {
                        return false;
                    }

                    // The new value must unseal back to the payload before it is written, so a
                    // value that cannot be read back is never stored.
                    String sealed = (String) sealer.invoke(key, payload);
                    if (!Objects.equals(unsealer.invoke(key, sealed), payload)) {
                        throw new IllegalStateException("Check failed.");
                    }

                    ContentValues values = new ContentValues();
                    values.put("event_key", key);
                    values.put("value", sealed);
                    values.put("captured_at", Long.valueOf(System.currentTimeMillis()));
                    values.put("admission_scope", scope);
                    database.insertOrThrow("notification_opens", null, values);
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return true;
        }
    }

    /**
     * Compare-and-set: the binding is stored only when the current value equals expected, and both
     * may be null for the first write. Example: with current A, expected A and binding B, B is
     * stored; with current A and expected C, the call returns false. The input must be 1 to 4096
     * UTF-8 bytes of JSON with version 1 and a revision of 16 to 128 characters, otherwise the
     * call throws before the current value is read.
     */
    public final boolean setPushBinding(final String expected, final String binding) throws JSONException {
        boolean stored;
        synchronized (lock) {
            byte[] bytes = binding.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            stored = true;
            if (length < 1 || length > 4096) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            JSONObject parsed = new JSONObject(binding);
            if (parsed.optInt("version") != 1) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int revisionLength = parsed.optString("revision").length();
            if (revisionLength < 16 || revisionLength > 128) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String current = readPushBinding();
            // Writing the value already stored reports success. If an earlier store threw after
            // raising writingBinding, the flag is still set and this call writes the value again.
            if (Objects.equals(current, binding)) {
                if (writingBinding) {
                    storePushBinding(binding);
                }
            } else if (!Objects.equals(current, expected)) {
                stored = false;
            } else {
                storePushBinding(binding);
            }
        }
        return stored;
    }

    /**
     * The stored completion must equal the payload rebuilt from the ids, with the tap nonce it
     * carries, so an open captured with a nonce (version 2) counts as completed as well.
     */
    public final boolean isOpenCompleted(final String notificationId, final String osEventId) throws IOException, NoSuchAlgorithmException, JSONException {
        boolean completed;
        synchronized (lock) {
            // osEventId may be null here, because the nonce is passed as null.
            requireValidIds(notificationId, osEventId, null);
            SQLiteDatabase database = databaseHelper.getReadableDatabase();
            Pair completion = findOpen(database, "notification_open_completions", eventKey(notificationId, osEventId));
            String stored = completion != null ? (String) completion.getFirst() : null;
            // optString with a null fallback yields null for a version 1 payload, so openPayload
            // then rebuilds version 1.
            String localTapNonce = stored != null ? new JSONObject(stored).optString("local_tap_nonce", null) : null;
            completed = Objects.equals(stored, openPayload(notificationId, osEventId, localTapNonce));
        }
        return completed;
    }

    /**
     * True only when osEventId equals pushScope of the id and the stored binding's user, device
     * and generation. Malformed ids, or no stored binding or binding object, give false. A binding
     * missing one of the keys throws JSONException, which passes through unchecked.
     */
    public final boolean matchesPushBinding(final String id, final String osEventId) {
        try {
            boolean matches;
            synchronized (lock) {
                matches = false;
                if (osEventId != null && notificationIdPattern.matches(id) && osEventHashPattern.matches(osEventId)) {
                    String pushBinding = readPushBinding();
                    JSONObject binding = null;
                    JSONObject state;
                    if (pushBinding != null) {
                        state = new JSONObject(pushBinding);
                    } else {
                        state = null;
                    }
                    if (state != null) {
                        binding = state.optJSONObject("binding");
                    }
                    if (binding != null) {
                        String authUserId = binding.getString("auth_user_id");
                        String deviceId = binding.getString("device_id");
                        String generation = binding.getString("registration_generation");
                        matches = osEventId.equals(pushScope(id, authUserId, deviceId, generation));
                    }
                }
            }
            return matches;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Like matchesPushBinding, but the caller supplies user, device and generation, and these must
     * equal the stored values before the hash is compared. Using optString here means a missing
     * key gives a mismatch rather than an exception.
     */
    public final boolean matchesBindingTag(final String notificationId, final String userId, final String deviceId, final String generation, final String osEventId) {
        try {
            boolean matches;
            synchronized (lock) {
                matches = false;
                if (osEventId != null && userId != null && deviceId != null && generation != null
                        && notificationIdPattern.matches(notificationId) && osEventHashPattern.matches(osEventId)) {
                    String pushBinding = readPushBinding();
                    JSONObject binding = null;
                    JSONObject state;
                    if (pushBinding != null) {
                        state = new JSONObject(pushBinding);
                    } else {
                        state = null;
                    }
                    if (state != null) {
                        binding = state.optJSONObject("binding");
                    }
                    if (binding != null && Objects.equals(binding.optString("auth_user_id"), userId)
                            && Objects.equals(binding.optString("device_id"), deviceId)
                            && Objects.equals(binding.optString("registration_generation"), generation)
                            && osEventId.equals(pushScope(notificationId, userId, deviceId, generation))) {
                        matches = true;
                    }
                }
            }
            return matches;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Keyset pagination over pending rows, ordered by captured_at and then event_key. The cursor
     * is capturedAt:eventKey of the last row read, and the next query resumes strictly after it.
     * The query asks for 257 rows but reads at most 256; the 257th only signals another page.
     * Example: 300 pending rows give a first page of up to 256 opens with a cursor, then a page
     * built from the remaining 44 rows with a null cursor.
     */
    public final PendingOpenPage pendingOpenPage(final String afterCursor) throws IOException {
        synchronized (lock) {
            Pair position;
            if (afterCursor != null) {
                // The cursor must be 1 to 20 digits, a colon and a 64-character hex key.
                // Long.parseLong throws NumberFormatException for digit strings beyond the long
                // range.
                Pattern pattern = Pattern.compile("^[0-9]{1,20}:[a-f0-9]{64}$");
                if (!pattern.matcher(afterCursor).matches()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String[] parts = afterCursor.split(":", 2);
                Long capturedAt = Long.parseLong(parts[0]);
                position = new Pair(capturedAt, parts[1]);
            } else {
                position = null;
            }

            ArrayList opens = new ArrayList<>();
            String query = position == null
                    ? "SELECT o.captured_at,o.event_key,o.value FROM notification_opens o WHERE NOT EXISTS (SELECT 1 FROM notification_open_completions c WHERE c.event_key = o.event_key) ORDER BY o.captured_at,o.event_key LIMIT 257"
                    : "SELECT o.captured_at,o.event_key,o.value FROM notification_opens o WHERE NOT EXISTS (SELECT 1 FROM notification_open_completions c WHERE c.event_key = o.event_key) AND (o.captured_at > ? OR (o.captured_at = ? AND o.event_key > ?)) ORDER BY o.captured_at,o.event_key LIMIT 257";
            // captured_at is bound twice: once for the strict greater test and once for the tie
            // test on event_key.
            String[] arguments = position == null ? null
                    : new String[]{String.valueOf(((Number) position.getFirst()).longValue()),
                    String.valueOf(((Number) position.getFirst()).longValue()), (String) position.getSecond()};

            int read = 0;
            int sealedRows = 0;
            String lastCursor = null;
            boolean hasMore;
            try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(query, arguments)) {
                while (read < 256 && cursor.moveToNext()) {
                    read++;
                    long capturedAt = cursor.getLong(0);
                    String rowKey = cursor.getString(1);
                    // The cursor advances past every row read, including skipped ones, so an
                    // unreadable row is not returned again on the next page.
                    lastCursor = capturedAt + ":" + rowKey;
                    try {
                        String sealed = cursor.getString(2);
                        String opened = (String) unsealer.invoke(rowKey, sealed);
                        JSONObject payload = new JSONObject(opened);
                        int version = payload.optInt("version");
                        if (version != 1 && version != 2) {
                            throw new IllegalStateException("Check failed.");
                        }
                        String notificationId = payload.getString("notification_id");
                        String osEventId;
                        if (payload.isNull("os_event_id")) {
                            osEventId = null;
                        } else {
                            osEventId = payload.getString("os_event_id");
                        }
                        String localTapNonce;
                        if (version == 2) {
                            localTapNonce = payload.getString("local_tap_nonce");
                        } else {
                            localTapNonce = null;
                        }
                        requireValidIds(notificationId, osEventId, localTapNonce);
                        // A payload whose ids hash to a different key than its row counts as
                        // unreadable.
                        if (!Objects.equals(eventKey(notificationId, osEventId), rowKey)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        Map<String, String> open = new LinkedHashMap<>();
                        open.put("notificationId", notificationId);
                        open.put("osEventId", osEventId);
                        open.put("localTapNonce", localTapNonce);
                        opens.add(open);
                    } catch (Exception e) {
                        // Rows that cannot be opened are skipped and counted.
                        sealedRows++;
                    }
                }
                // After at most 256 reads, this call sees the 257th row if the query returned one.
                hasMore = cursor.moveToNext();
            }

            if (sealedRows > 0) {
                // The warning is logged once per starting cursor, and no new cursors are added
                // after 64, which keeps the set bounded.
                if (sealedPageCursors.size() < 64 && sealedPageCursors.add(afterCursor == null ? "head" : afterCursor)) {
                    Log.w("VeloraNotificationCustody", "A pending open page has sealed rows.");
                }
            }

            // The cursor is null on the last page, even if rows on that page were skipped.
            String nextCursor = hasMore ? lastCursor : null;
            return new PendingOpenPage(nextCursor, opens);
        }
    }

    /**
     * Returns null when nothing is stored. A stored value without the aknc1: prefix throws
     * IllegalStateException instead of being read as plain text.
     */
    public final String readPushBinding() {
        String stored = this.preferences.getString("push_binding", null);
        if (stored == null) {
            return null;
        }
        if (!stored.startsWith("aknc1:")) {
            throw new IllegalStateException("Check failed.");
        }
        return (String) this.unsealer.invoke("push_binding", stored);
    }

    /**
     * Only the two known table names are accepted because the name is concatenated into the SQL
     * text, while the key is bound as an argument. The result holds the unsealed payload first and
     * the sealed text second, or is null when no row has that key.
     */
    public final Pair findOpen(final SQLiteDatabase database, final String table, final String eventKey) throws IOException {
        if (!table.equals("notification_opens") && !table.equals("notification_open_completions")) {
            throw new IllegalStateException("Check failed.");
        }
        try (Cursor cursor = database.rawQuery("SELECT value FROM " + table + " WHERE event_key = ?", new String[]{eventKey})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String sealed = cursor.getString(0);
            Object opened = this.unsealer.invoke(eventKey, sealed);
            return new Pair(opened, sealed);
        }
    }

    /**
     * commit writes synchronously and its false result throws. The value is then read back and
     * unsealed to confirm the write. An exception after the flag is raised leaves writingBinding
     * true.
     */
    public final void storePushBinding(final String value) {
        String sealed = (String) this.sealer.invoke("push_binding", value);
        if (!Objects.equals(this.unsealer.invoke("push_binding", sealed), value)) {
            throw new IllegalStateException("Check failed.");
        }
        writingBinding = true;
        if (!this.preferences.edit().putString("push_binding", sealed).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        if (!Objects.equals(this.readPushBinding(), value)) {
            throw new IllegalStateException("Check failed.");
        }
        writingBinding = false;
    }

    /**
     * Throws the given throwable unchanged through an unchecked generic cast, so checked
     * exceptions escape methods that do not declare them. The RuntimeException return type only
     * lets callers write throw; nothing is ever returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
