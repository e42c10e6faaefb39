// Stand-in for androidx.core's ContextCompat (getMainExecutor) under its machine name; hands on to Android.
package l4;

import android.content.Context;
import java.util.concurrent.Executor;

public final class r3_2 {
    public static Executor b(Context context) { return context.getMainExecutor(); }
}
