// Compile stand-in for an outside Flutter plugin's host under its machine name (library fragment, no job).
package e6;

public class d_2 {
    public m6.c_2 f;
}
