// Compile stand-in for kotlinx-coroutines' Deferred under its machine name (library fragment, no job).
package F7;

public class I_2 {
    public Object g() { return null; }
}
