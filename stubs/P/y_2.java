// Compile stand-in for CameraX's CameraCaptureResult (library fragment, no job).
package P;

public interface y_2 {
    Z0 b();

    x_2 d();

    u_2 A();

    w_2 q();

    s n();

    long f();
}
