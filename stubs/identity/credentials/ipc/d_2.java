// Compile stand-in for the identity-credentials binder interface (Play services; library fragment, no job).
package identity.credentials.ipc;

import android.os.IInterface;

public interface d_2 extends IInterface {
}
