// Stand-in for Play services' queued failure listener (obfuscated c.c.b.a.l.i): calls it through its
// executor when the task failed.
package c.c.b.a.l;

import java.util.concurrent.Executor;

public final class i<T> implements o.Listener<T> {

    private final Executor executor;
    private final a listener;

    public i(Executor executor, a listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void run(o<T> task) {
        if (task.error != null) {
            executor.execute(() -> listener.a(task.error));
        }
    }
}
