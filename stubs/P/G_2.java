// Compile stand-in for a CameraX camera-info holder (library fragment, no job).
package P;

public class G_2 {
    public String j() { return null; }

    public LiveData R() { return null; }

    public static class LiveData { public void j(androidx.lifecycle.D_2 observer) {} }
}
