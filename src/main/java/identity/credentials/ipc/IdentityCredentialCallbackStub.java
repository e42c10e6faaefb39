/*
 * Abstract base joining b4.h_2 with the d_2 contract, at version zero.
 */
package identity.credentials.ipc;

import identity.credentials.ipc.d_2;

public abstract class IdentityCredentialCallbackStub extends b4.h_2 implements d_2 {

    public static final int VERSION = 0;
}
