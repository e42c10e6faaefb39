// Compile stand-in for a camera-video Recorder callback holding the Recorder (library fragment, no job).
package g0;

public class E_2 {
    public Recorder g;

    public static class Recorder {
        public Object e, c, E, v, f0;
        public java.util.concurrent.Executor d;
        public boolean m0;
        public E.d_2 e0;

        public boolean s() { return false; }
    }
}
