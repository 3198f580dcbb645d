// Stand-in for Play Core's task completion source (obfuscated c.c.b.b.a.g.n): its task (a) is complete
// at once, as the stand-in review flow needs no user.
package c.c.b.b.a.g;

public final class n<T> {

    public final r<T> a = new r<>(null);
}
