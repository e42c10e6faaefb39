// Compile stand-in for Media3's ListenerSet.Event (library fragment, no job).
package mediautil;

public interface ListenerEvent {
    void invoke(Object listener);
}
