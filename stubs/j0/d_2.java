// Compile stand-in for camera-video's AudioSource (library fragment, no job).
package j0;

public class d_2 {
    public State g;
    public java.util.concurrent.Executor j;
    public Object k;

    public enum State { CONFIGURED, STARTED, RELEASED }

    public java.util.concurrent.Executor a;
}
