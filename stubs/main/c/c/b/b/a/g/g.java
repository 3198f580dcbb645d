// Stand-in for Play Core's queued completion listener (obfuscated c.c.b.b.a.g.g): calls the listener
// through its executor.
package c.c.b.b.a.g;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.Executor;

public final class g<T> {

    private final Executor executor;
    private final OnCompleteListener<T> listener;

    public g(Executor executor, OnCompleteListener<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void run(Task<T> task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
