// Compile stand-in for CameraX's observer wrapper (library fragment, no job).
package P;

public class a_2 {
    public Observer b;

    public interface Observer { void onError(Throwable error); void a(java.util.List<?> data); }
}
