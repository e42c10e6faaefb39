// Compile stand-in for kotlinx-coroutines' launch helper (library fragment, no job).
package F7;

public class F_2 {
    public static Object t(Object scope, Object context, Object block, int mask) {
        return null;
    }
}
