// Stand-in for Play services' task failure listener (obfuscated c.c.b.a.l.a).
package c.c.b.a.l;

public interface a {
    void a(Exception error);
}
