// Compile stand-in for an outside Flutter plugin's sender under its machine name (library fragment, no job).
package m6;

public class c_2 {
    public void h(g6.d_2 target) {}
}
