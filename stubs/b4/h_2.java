// Compile stand-in for Play services' binder stub base (a Binder that is its own IInterface; library fragment, no job).
package b4;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class h_2 extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
