// Stand-in for Play services' queued success listener (obfuscated c.c.b.a.l.k): calls it through its
// executor when the task succeeded.
package c.c.b.a.l;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class k<T> implements Task.Listener<T> {

    private final Executor executor;
    private final OnSuccessListener<T> listener;

    public k(Executor executor, OnSuccessListener<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void run(Task<T> task) {
        if (task.error == null) {
            executor.execute(() -> listener.onSuccess(task.result));
        }
    }
}
