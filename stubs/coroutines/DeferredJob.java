// Compile stand-in for kotlinx.coroutines' Deferred as CameraX's future adapter uses it (library fragment, no job).
package coroutines;

public class DeferredJob {
    public Object invokeOnCompletion(Object handler) {
        return null;
    }
}
