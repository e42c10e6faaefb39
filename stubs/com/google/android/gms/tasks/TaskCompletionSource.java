// Stand-in for Play services' TaskCompletionSource: the producer side of a stand-in Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /**
     * A null exception here completes the task as a success with a null result; Play services
     * rejects a null exception.
     */
    public void setException(Exception e) {
        task.complete(null, e);
    }

    public boolean trySetResult(TResult result) {
        return task.tryComplete(result, null);
    }

    public boolean trySetException(Exception e) {
        return task.tryComplete(null, e);
    }
}
