// Compile stand-in for a Firebase Messaging notification-open logger (library fragment, no job).
package m5;

public class E_2 {
    public static void b(android.content.Intent intent) {
    }
}
