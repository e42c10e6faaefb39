// Compile stand-in for Media3's merged listener-notifying Runnable (library fragment, no job).
package A1;

public final class F_2 implements Runnable {
    public F_2(int kind, Object target) {
    }

    @Override
    public void run() {
    }
}
