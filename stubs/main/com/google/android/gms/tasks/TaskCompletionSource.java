// Stand-in for Play services' task completion source (com.google.android.gms.tasks.TaskCompletionSource):
// completes its task (a_4).
package com.google.android.gms.tasks;

public final class TaskCompletionSource<T> {

    public final Task<T> a_4 = new Task<>();

    public void setResult(T result) {
        a_4.result = result;
        a_4.complete = true;
    }

    public void setException(Exception error) {
        a_4.error = error;
        a_4.complete = true;
    }
}
