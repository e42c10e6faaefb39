// Compile stand-in for androidx.core's Consumer interface (library fragment, no job).
package U;

public interface a_2 {
    void accept(Object value);
}
