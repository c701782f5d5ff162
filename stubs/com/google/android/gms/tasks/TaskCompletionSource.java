/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), as the FCM stand-in uses
 * it: the producer side of a Task.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
