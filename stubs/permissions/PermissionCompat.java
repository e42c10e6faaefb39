// Stand-in for androidx.core's ContextCompat.checkSelfPermission, under the name the location code calls; hands on to Android.
package permissions;

import android.content.Context;
import android.os.Process;

public final class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) { return context.checkPermission(permission, Process.myPid(), Process.myUid()); }
}
