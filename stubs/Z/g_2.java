// Compile stand-in for CameraX's DefaultSurfaceProcessor (library fragment, no job).
package Z;

public class g_2 {
    public Renderer q;
    public boolean z;

    public static class Renderer { public void e(J.G_2 dynamicRange) {} }
}
