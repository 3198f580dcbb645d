// Stand-in for Play Core's task completion source (obfuscated c.c.b.b.a.g.n): its task (a) is complete
// at once, as the stand-in review flow needs no user.
package c.c.b.b.a.g;

import com.google.android.play.core.tasks.Task;

public final class n<T> {

    public final Task<T> a = new Task<>(null);
}
