// Compile stand-in for camera-core's MutableOptionsBundle (library fragment, no job).
package P;

public class MutableOptions {
    public static MutableOptions create() { return null; }
    public Object retrieveOption(Object option, Object valueIfMissing) { return null; }
    public void insertOption(Object option, Object value) {}
    public void insertPrioritizedOption(Object option, Object priority, Object value) {}
}
