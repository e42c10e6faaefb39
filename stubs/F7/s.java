// Compile stand-in for kotlinx-coroutines' CompletableDeferred under its machine name (library fragment, no job).
package F7;

import java.util.concurrent.CancellationException;

public class s {
    public void y(CancellationException cause) {}

    public boolean f0(Throwable cause) { return false; }

    public boolean S(Object value) { return false; }
}
