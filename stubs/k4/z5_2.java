// Stand-in for androidx.tracing.Trace under its machine name; hands on to android.os.Trace (what androidx.tracing calls).
package k4;

public final class z5_2 {
    public static void a(String label) { android.os.Trace.beginSection(label); }
}
