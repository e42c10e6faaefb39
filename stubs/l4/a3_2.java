// Compile stand-in for concurrent-futures' CallbackToFutureAdapter.getFuture (library fragment, no job).
package l4;

public class a3_2 {
    public static Object a(Object resolver) { return null; }
}
