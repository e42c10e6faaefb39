// Compile stand-in for CameraX's transformation-info listener of DefaultSurfaceProcessor (library fragment, no job).
package handlers;

public class IndexedListener {
    public IndexedListener(int kind, Object first, Object second) {}
}
