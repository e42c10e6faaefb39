// Compile stand-in for Media3's CuesWithTiming (library fragment, no job).
package p2;

public class a_2 {
    public Object a;
    public long b;
    public long c;
    public long d;
}
