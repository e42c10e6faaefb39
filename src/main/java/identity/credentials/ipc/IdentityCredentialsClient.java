/*
 * Client for an API descriptor built once at class load and named IdentityCredentials.API; the
 * constructor passes everything to i_2.
 */
package identity.credentials.ipc;

import A1.T_2;

import J3.i_2;

import android.app.Activity;
import android.content.Context;

public final class IdentityCredentialsClient extends i_2 {
    public static final T_2 API;

    static {
        // Built from a new J3.d_2 and a C3.b_2 created with argument 5.
        J3.d_2 client = new J3.d_2();
        C3.b_2 builder = new C3.b_2(5);
        API = new T_2("IdentityCredentials.API", builder, client);
    }

    public IdentityCredentialsClient(Context context, Activity activity, T_2 api, J3.b_2 options, J3.h_2 settings) {
        super(context, activity, api, options, settings);
    }
}
