// Compile stand-in for Media3's Renderer (library fragment, no job).
package y1;

public interface f0_2 {
}
