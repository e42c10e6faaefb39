// Compile stand-in for a kotlinx-coroutines completion handler (library fragment, no job).
package B7;

public class g_2 {
    public g_2(int kind, Object target) {
    }
}
