// Compile stand-in for androidx.appcompat's AppCompatDelegateImpl under its machine name (AppCompat is not served).
package i;

public abstract class t_2 extends g_2 {
    /** applyDayNight(allowRecreation) */
    public boolean f(boolean allowRecreation) {
        return false;
    }
}
