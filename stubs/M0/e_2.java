// Stand-in for androidx.credentials' CredentialProviderFactory under its machine name. The provider it hands out
// does the device's part from the request given: a Google-type account in Android's AccountManager answers a
// sign-in option with an ID token built from the account and the request's nonce; without such an account the
// answer is NoCredentialException. Clearing credential state always succeeds.
package M0;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import org.json.JSONException;
import org.json.JSONObject;

public final class e_2 implements CredentialProvider {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    public final Context context;

    public e_2(Context context, int flags) {
        this.context = context;
    }

    /** getBestAvailableProvider for a get request. */
    public static CredentialProvider a(e_2 factory, k_2 request) {
        return factory;
    }

    /** getBestAvailableProvider for a clear request of the given type. */
    public static CredentialProvider a(e_2 factory, int requestType) {
        return factory;
    }

    @Override
    public void onGetCredential(Context context, k_2 request, CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback callback) {
        u4.c_2 option = null;
        for (Object candidate : request.a) {
            if (candidate instanceof u4.c_2) {
                option = (u4.c_2) candidate;
                break;
            }
        }
        // The first Google account stands for the one a user would pick in the account chooser.
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        final Object answer;
        if (option == null || accounts.length == 0) {
            answer = new N0.NoCredentialException("No credentials available");
        } else {
            Account account = accounts[0];
            answer = new l_2(new i_2(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, l4.o3_2.toBundle(account.name, idToken(account, option))));
        }
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                callback.o(new N0.d_2("Activity is cancelled by the user."));
            } else if (answer instanceof l_2) {
                callback.onResult(answer);
            } else {
                callback.o(answer);
            }
        });
    }

    @Override
    public void onClearCredential(a_2 request, CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback callback) {
        executor.execute(() -> callback.onResult(null));
    }

    /**
     * An unsigned JWT (alg "none") carrying the account as subject and email, the server client id as
     * audience and the request's nonce; auth_time is added when the option asks for that claim.
     */
    public static String idToken(Account account, u4.c_2 option) {
        long nowSeconds = System.currentTimeMillis() / 1000L;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", option.serverClientId)
                    .put("azp", option.serverClientId)
                    .put("sub", account.name)
                    .put("email", account.name)
                    .put("iat", nowSeconds)
                    .put("exp", nowSeconds + 3600L);
            if (option.nonce != null) {
                payload.put("nonce", option.nonce);
            }
            if (option.claims != null) {
                for (Object claim : option.claims) {
                    if ("auth_time".equals(((u4.a_2) claim).name)) {
                        payload.put("auth_time", nowSeconds);
                    }
                }
            }
            return encode(header) + "." + encode(payload) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject part) {
        return Base64.encodeToString(part.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
