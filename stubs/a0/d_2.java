// Compile stand-in for CameraX's DualSurfaceProcessor (library fragment, no job).
package a0;

public class d_2 {
    public Z.g_2.Renderer q;
    public boolean v;
}
