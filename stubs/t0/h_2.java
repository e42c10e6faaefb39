// Compile stand-in for concurrent-futures' CallbackToFutureAdapter.Completer (library fragment, no job).
package t0;

public class h_2 {
    public boolean a(Object value) { return false; }

    public boolean c(Throwable error) { return false; }

    public Cancellation c;

    public static class Cancellation {
        public void a(Runnable listener, java.util.concurrent.Executor executor) {}
    }
}
