/*
 * Checks the offline database key channel. readOrCreateKey makes a key once and returns the same
 * key again from a wrapped copy kept in shared preferences. clearKey empties that store, so the
 * next read makes a new key. A damaged wrapped copy makes reads fail until the store is cleared.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pelsatec/offline_database_key_store channel of MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDatabaseKeyTest extends NotificationScriptTest {
    static final String STORE = "pelsatec/offline_database_key_store";

    private String readKey() throws Exception {
        return (String) reply(STORE, "readOrCreateKey", null);
    }

    @Test
    public void keyIsMadeOnceKeptWrappedAndRenewedAfterClear() throws Exception {
        step("{'start':'MainActivity'}");
        String first = readKey();
        // 32 key bytes are 10 groups of 3 bytes plus 2 left over, which encode as 11 groups of 4
        // characters: 44, ending in one "=".
        assertEquals(44, first.length());
        assertEquals(32, Base64.decode(first, Base64.NO_WRAP).length);
        assertEquals(first, readKey());
        String wrapped = runner.context.getSharedPreferences("pelsatec_offline_database_key_store", Context.MODE_PRIVATE).getString("wrapped_key_ciphertext", "");
        // The stored ciphertext is non-empty and does not contain the key text.
        assertTrue(!wrapped.isEmpty() && !wrapped.contains(first));
        assertEquals(JSONObject.NULL, reply(STORE, "clearKey", null));
        assertTrue(runner.context.getSharedPreferences("pelsatec_offline_database_key_store", Context.MODE_PRIVATE).getAll().isEmpty());
        String renewed = readKey();
        assertNotEquals(first, renewed);
        assertEquals(renewed, readKey());
    }

    @Test
    public void damagedWrappedKeyIsUnavailableUntilCleared() throws Exception {
        step("{'start':'MainActivity'}");
        String first = readKey();
        // A ciphertext written over the stored one cannot be unwrapped.
        step("{'prefs':'pelsatec_offline_database_key_store','put':{'wrapped_key_ciphertext':'AAAAAAAAAAAAAAAAAAAAAA=='}}");
        JSONObject refused = call(STORE, "readOrCreateKey", null);
        assertEquals("offline_database_key_store_unavailable", refused.getJSONArray("error").getString(0));
        // Key rotation answers as not implemented.
        assertTrue(call(STORE, "rotateKey", null).has("notImplemented"));
        reply(STORE, "clearKey", null);
        // After clearing, a new key is made that differs from the first.
        assertNotEquals(first, readKey());
    }
}
