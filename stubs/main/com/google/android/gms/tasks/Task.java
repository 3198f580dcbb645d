// Stand-in for Play services' task (com.google.android.gms.tasks.Task): e() runs the listeners queued in b,
// each once, when the task is complete; a.j(activity).k(entry) would tie a listener to the activity's
// lifecycle, which the stand-in does not follow.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayDeque;

public final class Task<T> {

    public final Listeners<T> b = new Listeners<>();
    boolean complete;
    public T result;
    public Exception error;

    public void e() {
        if (complete) {
            Listener<T> entry;
            while ((entry = b.queue.poll()) != null) {
                entry.run(this);
            }
        }
    }

    public interface Listener<T> {
        void run(Task<T> task);
    }

    public static final class Listeners<T> {
        final ArrayDeque<Listener<T>> queue = new ArrayDeque<>();

        public void b(Listener<T> entry) {
            queue.add(entry);
        }
    }

    public static final class a {
        public static a j(Activity activity) {
            return new a();
        }

        public void k(Object entry) {
        }
    }
}
