// Compile stand-in for AndroidX Preconditions (library fragment, no job).
package k4;

public class b1_2 {
    public static void f(String message, boolean expression) {}
}
