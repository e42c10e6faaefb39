// Compile stand-in for Play services' TaskUtil.setResultOrApiException (library fragment, no job).
package k4;

import com.google.android.gms.common.api.Status;

public final class B5_2 {
    public static void a(Status status, Object result, t4.j task) {
    }
}
