// Compile stand-in for a CameraX state observable (library fragment, no job).
package P;

public class I0_2 {
    public Source b;
    public java.util.Set<Object> e;

    public static class Source { public Object s;
        public Object v;
        public void e(Object observer) {}
    }
}
