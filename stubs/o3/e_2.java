// Compile stand-in for datatransport's Transformer interface (library fragment, no job).
package o3;

public interface e_2 {
    Object apply(Object value);
}
