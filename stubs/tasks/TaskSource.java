// Compile stand-in for play-services-tasks' TaskCompletionSource (library fragment, no job).
package tasks;

public class TaskSource<T> {
    public void setResult(T result) {}

    public void setException(Exception exception) {}
}
