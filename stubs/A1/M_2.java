// Compile stand-in for Media3 DefaultAudioSink's shared release-pool statics (library fragment, no job).
package A1;

public final class M_2 {
    public static final Object r = new Object();
    public static int t;
    public static java.util.concurrent.ExecutorService s;
}
