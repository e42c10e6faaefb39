// Compile stand-in for datatransport's CCT HttpRequest (library fragment, no job).
package androidx.lifecycle;

public class a0_2 {
    public Object r_3;
    public Object s;
    public Object t;
}
