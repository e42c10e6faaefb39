// Compile stand-in for a kotlinx-coroutines scope (library fragment, no job).
package K7;

public class d_2 {
}
