// Compile stand-in for a Media3 renderer event listener (library fragment, no job).
package y1;

public interface u_2 {
}
