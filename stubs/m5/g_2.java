// Compile stand-in for firebase-messaging's EnhancedIntentService (library fragment, no job).
package m5;

public class g_2 {
    public void b(android.content.Intent intent) {}
}
