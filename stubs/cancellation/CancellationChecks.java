// Compile stand-in for androidx.credentials' CancellationSignal check (library fragment, no job).
package cancellation;

import android.os.CancellationSignal;

public final class CancellationChecks {
    public static boolean isCancelled(CancellationSignal signal) {
        return false;
    }
}
