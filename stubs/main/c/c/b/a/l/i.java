// Stand-in for Play services' queued failure listener (obfuscated c.c.b.a.l.i): calls it through its
// executor when the task failed.
package c.c.b.a.l;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class i<T> implements Task.Listener<T> {

    private final Executor executor;
    private final OnFailureListener listener;

    public i(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void run(Task<T> task) {
        if (task.error != null) {
            executor.execute(() -> listener.onFailure(task.error));
        }
    }
}
