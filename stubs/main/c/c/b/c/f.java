// Stand-in for Google's consent SDK form-load success listener (obfuscated c.c.b.c.f).
package c.c.b.c;

public interface f {
    void a(a form);
}
