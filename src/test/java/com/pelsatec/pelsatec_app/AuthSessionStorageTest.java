/*
 * Exercises the auth session storage channel through the inherited call, step and errorCode
 * helpers; each test starts MainActivity before its first channel call. Encryption round-trips,
 * compare-and-set swaps and record reads are checked against the FlutterSharedPreferences file,
 * where a record must appear only as an akas1: envelope under its flutter.-prefixed key. Other
 * tests cover refused keys and arguments, the one-time migration of legacy plaintext, and read
 * witnesses whose revocation is posted to other live engines. Because the engine map is static, a
 * @Before hook empties it under its lock so earlier tests leave no engines behind.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import app.widget.AuthSessionStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pelsatec/auth_session_storage channel of the app's engines. */
@RunWith(RobolectricTestRunner.class)
public class AuthSessionStorageTest extends NotificationScriptTest {
    /**
     * Channel name passed to every call in this class.
     */
    static final String AUTH = "pelsatec/auth_session_storage";
    /**
     * Every key the channel accepts carries this prefix; the legacy plaintext entry in the
     * migration test does not.
     */
    static final String PREFIX = "pelsatec.auth.encrypted.v1.";
    /**
     * A key the channel accepts; the malformed list below changes one part of it per entry.
     */
    static final String KEY = PREFIX + "neon.app.full.api.example.com.fresh-v1";
    /**
     * Thirty-two lowercase hex characters, sent as the ownershipId of the witness calls.
     */
    static final String OWNER = "0123456789abcdef0123456789abcdef";

    /** The engine map is process-wide: engines that earlier tests left running are dropped. */
    @Before
    public void forgetEarlierEngines() {
        // Holds AuthSessionStorage.lock while clearing, so the clear cannot interleave with other
        // code that synchronizes on that lock.
        synchronized (AuthSessionStorage.lock) {
            AuthSessionStorage.engineChannels.clear();
        }
    }

    /**
     * Parses single-quoted JSON with the inherited json helper and returns the whole response, so
     * callers pick reply or another field.
     */
    private JSONObject auth(String method, String args) throws Exception {
        return call(AUTH, method, json(args));
    }

    /**
     * Builds the arguments as objects so that a Java null is sent as an explicit JSON null rather
     * than leaving the key out; the next test shows a missing expected is refused.
     */
    private Object swap(String key, String expected, String next) throws Exception {
        return call(AUTH, "compareAndSetRecord", new JSONObject().put("key", key).put("expected", expected == null ? JSONObject.NULL : expected).put("next", next == null ? JSONObject.NULL : next)).get("reply");
    }

    /**
     * Opens the same preferences file the channel writes to; stored keys are looked up with a
     * flutter. prefix.
     */
    private SharedPreferences flutterPrefs() {
        return runner.context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void encryptsDecryptsAndSwapsRecordsKeptOnlyAsEnvelopes() throws Exception {
        step("{'start':'MainActivity'}");
        String envelope = auth("encrypt", "{'key':'" + KEY + "','value':'token-1'}").getString("reply");
        assertTrue(envelope.startsWith("akas1:"));
        assertEquals("token-1", auth("decrypt", "{'key':'" + KEY + "','value':'" + envelope + "'}").get("reply"));
        // A null expected stands for an absent record, so this first swap creates it.
        assertEquals(true, swap(KEY, null, "grant-1"));
        assertEquals("grant-1", auth("readRecord", "{'key':'" + KEY + "'}").get("reply"));
        // The empty default makes a missing entry fail the startsWith check below instead of
        // throwing.
        String stored = flutterPrefs().getString("flutter." + KEY, "");
        assertTrue(stored.startsWith("akas1:") && !stored.contains("grant-1"));
    }

    @Test
    public void staleSwapsAndMalformedRequestsAreRefused() throws Exception {
        step("{'start':'MainActivity'}");
        assertEquals(true, swap(KEY, null, "grant-1"));
        // The record now exists, so a swap that expects it absent is refused.
        assertEquals(false, swap(KEY, null, "grant-2"));
        // An expected value other than the stored one is refused.
        assertEquals(false, swap(KEY, "grant-0", "grant-2"));
        // Answers true even though expected is wrong: the stored value already equals next, and
        // the read below shows it unchanged.
        assertEquals(true, swap(KEY, "grant-0", "grant-1"));
        assertEquals("grant-1", auth("readRecord", "{'key':'" + KEY + "'}").get("reply"));
        // A null next deletes the record: the read then answers JSON null and the preference entry
        // is gone.
        assertEquals(true, swap(KEY, "grant-1", null));
        assertEquals(JSONObject.NULL, auth("readRecord", "{'key':'" + KEY + "'}").get("reply"));
        assertFalse(flutterPrefs().contains("flutter." + KEY));
        // Each entry breaks one rule KEY keeps: no prefix, an empty label, a label starting with a
        // hyphen, a space, another version suffix, another record kind, a 254-character label, and
        // uppercase hex in a deletion-intent id.
        String[] malformed = {"neon.app.full.api.example.com.fresh-v1", PREFIX + "neon.app.full..fresh-v1", PREFIX + "neon.app.full.-api.fresh-v1",
            PREFIX + "neon.app.full.a b.fresh-v1", PREFIX + "neon.app.full.api.fresh-v2", PREFIX + "neon.app.other.api.fresh-v1",
            PREFIX + "neon.app.full." + "a".repeat(254) + ".fresh-v1", PREFIX + "neon.app.account-deletion-intent." + "A".repeat(64) + ".fresh-v1"};
        for (String key : malformed) {
            // Passing the key as the message makes a failing case name the key it tried.
            assertEquals(key, "auth_session_storage_invalid", errorCode(AUTH, "readRecord", "{'key':'" + key + "'}"));
        }
        // Leaving expected out is invalid, and so is a number; only a string or an explicit null
        // passes.
        assertEquals("auth_session_storage_invalid", errorCode(AUTH, "compareAndSetRecord", "{'key':'" + KEY + "','next':'x'}"));
        assertEquals("auth_session_storage_invalid", errorCode(AUTH, "compareAndSetRecord", "{'key':'" + KEY + "','expected':1,'next':'x'}"));
        assertEquals("auth_session_storage_invalid", errorCode(AUTH, "encrypt", "{'key':' ','value':'x'}"));
        // An envelope is bound to its key.
        String envelope = auth("encrypt", "{'key':'" + KEY + "','value':'token-1'}").getString("reply");
        // One extra character makes a well-formed but different key, so the answer is _failed
        // rather than _invalid: the envelope does not open under another key.
        assertEquals("auth_session_storage_failed", errorCode(AUTH, "decrypt", "{'key':'" + KEY + "x','value':'" + envelope + "'}"));
    }

    @Test
    public void legacyPlaintextIsMigratedOnceAndNeverServedAgain() throws Exception {
        // The legacy entry is flutter. plus the bare key, without PREFIX.
        String legacy = "flutter.neon.app.full.old.example.com.fresh-v1";
        String key = PREFIX + "neon.app.full.old.example.com.fresh-v1";
        step("{'start':'MainActivity'}");
        step("{'prefs':'FlutterSharedPreferences','put':{'" + legacy + "':'legacy-grant'}}");
        // The first read of the encrypted key serves the legacy plaintext, removes it and leaves
        // an akas1: envelope under the encrypted key.
        assertEquals("legacy-grant", auth("readRecord", "{'key':'" + key + "'}").get("reply"));
        assertFalse(flutterPrefs().contains(legacy));
        assertTrue(flutterPrefs().getString("flutter." + key, "").startsWith("akas1:"));
        // Plaintext planted again under the legacy key is not served: the read returns the
        // migrated value, and the planted entry is removed again.
        step("{'prefs':'FlutterSharedPreferences','put':{'" + legacy + "':'planted'}}");
        assertEquals("legacy-grant", auth("readRecord", "{'key':'" + key + "'}").get("reply"));
        assertFalse(flutterPrefs().contains(legacy));
        // Plaintext under the encrypted key is refused, and deletion intents are never migrated.
        step("{'prefs':'FlutterSharedPreferences','put':{'flutter." + key + "':'plain'}}");
        // _failed, not _invalid: the key is valid, but the stored value is not an envelope.
        assertEquals("auth_session_storage_failed", errorCode(AUTH, "readRecord", "{'key':'" + key + "'}"));
        // Sixty-four lowercase hex digits pass the key checks, unlike the uppercase id in the
        // malformed list.
        String intent = "neon.app.account-deletion-intent." + "0".repeat(64) + ".fresh-v1";
        step("{'prefs':'FlutterSharedPreferences','put':{'flutter." + intent + "':'plain'}}");
        assertEquals("auth_session_storage_failed", errorCode(AUTH, "readRecord", "{'key':'" + PREFIX + intent + "'}"));
        // The plaintext under the deletion-intent key was not turned into an envelope under
        // PREFIX.
        assertFalse(flutterPrefs().contains("flutter." + PREFIX + intent));
    }

    @Test
    public void revokedWitnessFailsAndOtherLiveEnginesAreTold() throws Exception {
        // The object is left open so each call can either append a witness or just close it.
        String args = "{'key':'" + KEY + "','ownershipId':'" + OWNER + "','binding':'user-1'";
        step("{'start':'MainActivity'}");
        String witness = auth("createReadWitness", args + "}").getString("reply");
        assertEquals(true, auth("validateReadWitness", args + ",'witness':'" + witness + "'}").get("reply"));
        // Changing only the binding makes the same witness fail.
        assertEquals(false, auth("validateReadWitness", args.replace("user-1", "user-2") + ",'witness':'" + witness + "'}").get("reply"));
        // Revoked through a second engine: MainActivity's engine hears it, the asking one does not.
        step("{'start':'WidgetConfigureActivity','intent':{'extras':{'appWidgetId':5}}}");
        assertEquals(true, auth("revokeReadWitness", "{'key':'" + KEY + "','ownershipId':'" + OWNER + "','sessionDenied':false}").get("reply"));
        // Without idling, the notice posted after the reply would not have reached the recorded
        // calls yet.
        runner.idle(); // the notice is posted to the main thread after the reply
        // Exactly one notice: MainActivity's engine hears it and the asking engine does not.
        assertEquals(1, toDart("readWitnessRevoked").size());
        assertEquals("{\"key\":\"" + KEY + "\",\"ownershipId\":\"" + OWNER + "\",\"sessionDenied\":false}", toDart("readWitnessRevoked").get(0).getJSONObject("args").toString());
        // The revoked witness now fails, and a witness created afterwards validates while the old
        // one still fails.
        assertEquals(false, auth("validateReadWitness", args + ",'witness':'" + witness + "'}").get("reply"));
        String renewed = auth("createReadWitness", args + "}").getString("reply");
        assertEquals(true, auth("validateReadWitness", args + ",'witness':'" + renewed + "'}").get("reply"));
        assertEquals(false, auth("validateReadWitness", args + ",'witness':'" + witness + "'}").get("reply"));
        // A destroyed engine is told nothing more; sessionDenied counts as true unless false.
        step("{'finish':true}");
        step("{'start':'MainActivity'}");
        // No sessionDenied argument is sent; the notice below reports true for it.
        auth("revokeReadWitness", "{'key':'" + KEY + "','ownershipId':'" + OWNER + "'}");
        runner.idle();
        // toDart's list now holds two notices, the second from this revoke.
        assertEquals(2, toDart("readWitnessRevoked").size());
        assertEquals(true, toDart("readWitnessRevoked").get(1).getJSONObject("args").get("sessionDenied"));
    }
}
