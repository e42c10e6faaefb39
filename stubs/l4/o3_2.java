// Stand-in for googleid's GoogleIdTokenCredential under its machine name (d = the ID token), read from the
// credential's data bundle under googleid's keys.
package l4;

import android.os.Bundle;

public final class o3_2 {
    public static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    public static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    public final String d;

    public o3_2(String idToken) {
        this.d = idToken;
    }

    /** createFrom: fails like the library when the bundle lacks the id or the token. */
    public static o3_2 a(Bundle data) {
        String id = data.getString(BUNDLE_KEY_ID);
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (id == null || idToken == null) {
            throw new IllegalArgumentException("Not a Google ID token credential");
        }
        return new o3_2(idToken);
    }

    public static Bundle toBundle(String id, String idToken) {
        Bundle data = new Bundle();
        data.putString(BUNDLE_KEY_ID, id);
        data.putString(BUNDLE_KEY_ID_TOKEN, idToken);
        return data;
    }
}
