// Stand-in for Play services' API client key (obfuscated c.c.b.a.d.l.a.g).
package c.c.b.a.d.l.a;

public final class g<O> {
}
