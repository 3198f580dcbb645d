// Stand-in for Play services' task success listener (obfuscated c.c.b.a.l.b_2).
package c.c.b.a.l;

public interface b_2<T> {
    void a(T result);
}
