// Stand-in for Google's consent SDK form-load failure listener (obfuscated c.c.b.c.e).
package c.c.b.c;

public interface e {
    void b(d error);
}
