// Compile stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver (library fragment, no job).
package adapter;

public interface Resolver {
    Object attachCompleter(Completer completer);
}
