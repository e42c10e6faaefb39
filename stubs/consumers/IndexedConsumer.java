// Compile stand-in for a CameraX merged Consumer lambda (library fragment, no job).
package consumers;

public class IndexedConsumer {
    public IndexedConsumer(int kind, Object first, Object second) {}

    public void accept(Object value) {}
}
