// Compile stand-in for firebase-encoders-json's encoder configuration (library fragment, no job).
package b5;

public class d_2 {
    public Object q;
    public Object r;
    public Object s;
    public Object t;
}
