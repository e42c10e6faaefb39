// Compile stand-in for CameraX's SurfaceRequest (library fragment, no job).
package J;

public class P0_2 {
    public Completion h;
    public Object b, d;
    public J.G_2 c;

    public static class Completion { public java.util.concurrent.Future<?> r; }
}
