/*
 * Client-side wrapper around a remote binder that sends a caller-built parcel under a transaction
 * code and rethrows any exception the remote side wrote into the reply.
 */
package identity.credentials.ipc;

import identity.credentials.ipc.d_2;

import android.os.IBinder;
import android.os.IInterface;

public final class IdentityCredentialCallbackProxy implements d_2, IInterface {
    public final IBinder binder;

    public IdentityCredentialCallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Takes ownership of parcel and recycles it after the call, so the caller must not reuse it.
     */
    public final void transactForResult(android.os.Parcel parcel, int transactionCode) {
        try {
            android.os.Parcel obtain = android.os.Parcel.obtain();
            try {
                this.binder.transact(transactionCode, parcel, obtain, 0);
                // Throws if the reply carries an exception written by the remote side.
                obtain.readException();
            } finally {
                parcel.recycle();
                obtain.recycle();
            }
        } catch (Throwable e) {
            // rethrow never returns; the throw keyword only satisfies Java's rule that this path
            // must end.
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
