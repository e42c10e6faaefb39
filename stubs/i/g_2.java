// Compile stand-in for androidx.appcompat's AppCompatDelegate under its machine name (AppCompat is not served and no AppCompat activity exists here).
package i;

public abstract class g_2 {
    /** sDefaultNightMode; MODE_NIGHT_UNSPECIFIED until set. */
    public static int q = -100;
    /** sActivityDelegates: weak references to the live delegates (none here). */
    public static final r0.f_2 r = new r0.f_2();
    /** sActivityDelegatesLock */
    public static final Object s = new Object();
}
