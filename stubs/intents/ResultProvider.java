// Compile stand-in for the Callable of play-services-tasks' Tasks.call (library fragment, no job).
package intents;

public interface ResultProvider {
    Object compute() throws Exception;
}
