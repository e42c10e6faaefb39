// Compile stand-in for a plugin event sink (record plugin; library fragment, no job).
package events;

public class EventEmitter {
    public void emit(Object value) {}
}
