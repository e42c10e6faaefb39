// Compile stand-in for FirebaseApp (library fragment, no job).
package D4;

public class g_2 {
    public String b;

    public void a() {}

    public static g_2 e() { return null; }
}
