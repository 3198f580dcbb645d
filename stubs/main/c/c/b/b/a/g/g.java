// Stand-in for Play Core's queued completion listener (obfuscated c.c.b.b.a.g.g): calls the listener
// through its executor.
package c.c.b.b.a.g;

import java.util.concurrent.Executor;

public final class g<T> {

    private final Executor executor;
    private final a<T> listener;

    public g(Executor executor, a<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void run(r<T> task) {
        executor.execute(() -> listener.a(task));
    }
}
