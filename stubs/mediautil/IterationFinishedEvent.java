// Compile stand-in for Media3's ListenerSet.IterationFinishedEvent (library fragment, no job).
package mediautil;

import media.FlagSet;

public interface IterationFinishedEvent {
    void invoke(Object listener, FlagSet flags);
}
