// Compile stand-in for Media3's Consumer interface (library fragment, no job).
package u1;

public interface f_2 {
    void accept(Object value);
}
