// Stand-in for Play services' queued success listener (obfuscated c.c.b.a.l.k): calls it through its
// executor when the task succeeded.
package c.c.b.a.l;

import java.util.concurrent.Executor;

public final class k<T> implements o.Listener<T> {

    private final Executor executor;
    private final b_2<T> listener;

    public k(Executor executor, b_2<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void run(o<T> task) {
        if (task.error == null) {
            executor.execute(() -> listener.a(task.result));
        }
    }
}
