// Compile stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (library fragment, no job).
package adapter;

public class Completer {
}
