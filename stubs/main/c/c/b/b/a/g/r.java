// Stand-in for Play Core's task (obfuscated c.c.b.b.a.g.r): complete and successful from the start
// with its result (d); c() runs the completion listeners queued in b, each once.
package c.c.b.b.a.g;

import java.util.ArrayDeque;

public final class r<T> {

    public final Listeners<T> b = new Listeners<>();
    private final T result;

    public r(T result) {
        this.result = result;
    }

    public boolean e() {
        return true;
    }

    public T d() {
        return result;
    }

    public void c() {
        g<T> entry;
        while ((entry = b.queue.poll()) != null) {
            entry.run(this);
        }
    }

    public static final class Listeners<T> {
        final ArrayDeque<g<T>> queue = new ArrayDeque<>();

        public void a(g<T> entry) {
            queue.add(entry);
        }
    }
}
