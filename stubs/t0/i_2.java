// Compile stand-in for concurrent-futures' CallbackToFutureAdapter.Resolver (library fragment, no job).
package t0;

public interface i_2 {
    Object u(h_2 completer);
}
