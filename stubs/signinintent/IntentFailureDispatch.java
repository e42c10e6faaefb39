// Compile stand-in for androidx.credentials' sign-in-intent failure callback runnable (library fragment, no job).
package signinintent;

public final class IntentFailureDispatch implements Runnable {
    public IntentFailureDispatch(Object callback, Object failure, int kind) {
    }

    @Override
    public void run() {
    }
}
