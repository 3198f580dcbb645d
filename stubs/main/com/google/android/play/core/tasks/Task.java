// Stand-in for Play Core's task (com.google.android.play.core.tasks.Task): complete and successful
// (isSuccessful) from the start with its result (getResult); c() runs the completion listeners queued in b,
// each once.
package com.google.android.play.core.tasks;

import c.c.b.b.a.g.g;

import java.util.ArrayDeque;

public final class Task<T> {

    public final Listeners<T> b = new Listeners<>();
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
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
