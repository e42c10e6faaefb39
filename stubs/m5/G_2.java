// Compile stand-in for a Firebase Messaging task holder (library fragment, no job).
package m5;

public class G_2 {
    public Completion b;

    public static class Completion {
        public void d(Object result) {
        }
    }
}
