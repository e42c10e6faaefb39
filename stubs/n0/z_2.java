// Compile stand-in for camera-video's surface-update notifier Runnable (library fragment, no job).
package n0;

public class z_2 implements Runnable {
    public z_2(m_2 listener, int kind) {}

    @Override
    public void run() {}
}
