// Compile stand-in for datatransport's CctTransportBackend (library fragment, no job).
package p3;

public class b_2 {
    public Holder a;
    public int g;

    public static class Holder {
        public Object r;
    }
}
