// Compile stand-in for concurrent-futures' CallbackToFutureAdapter.Completer (library fragment, no job).
package future;

public class ResultCompleter<T> {
    public boolean set(T value) { return false; }

    public boolean setException(Throwable cause) { return false; }
}
