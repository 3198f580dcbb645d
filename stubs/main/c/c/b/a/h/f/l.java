// Stand-in for Play services' location client type (obfuscated c.c.b.a.h.f.l).
package c.c.b.a.h.f;

public final class l {
}
