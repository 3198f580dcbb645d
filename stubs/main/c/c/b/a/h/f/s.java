// Stand-in for Play services' settings API (obfuscated c.c.b.a.h.f.s).
package c.c.b.a.h.f;

public final class s {
}
