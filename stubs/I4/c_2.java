// Compile stand-in for FirebaseCrashlytics (library fragment, no job).
package I4;

public class c_2 {
    public static c_2 a() { return null; }

    public void b(Boolean enabled) {}
}
