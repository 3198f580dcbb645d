// Stand-in for Play Core's task completion listener (obfuscated c.c.b.b.a.g.a).
package c.c.b.b.a.g;

public interface a<T> {
    void a(r<T> task);
}
