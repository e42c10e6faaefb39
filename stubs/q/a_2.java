// Compile stand-in for androidx.arch.core's Function interface (library fragment, no job).
package q;

public interface a_2 {
    Object apply(Object value);
}
