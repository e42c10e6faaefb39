// Compile stand-in for the completion handler of a kotlinx.coroutines Deferred-to-future adapter (library fragment, no job).
package handlers;

public final class CompletionHandler {
    public CompletionHandler(int kind, Object completer, Object job) {
    }
}
