// Compile stand-in for androidx.credentials' begin-sign-in failure callback runnable (library fragment, no job).
package beginsignin;

public final class FailureDispatch implements Runnable {
    public FailureDispatch(Object callback, Object failure, int kind) {
    }

    @Override
    public void run() {
    }
}
