// Stand-in for the ad SDK's ad settings (obfuscated c.c.b.a.h.a.o12).
package c.c.b.a.h.a;

public final class o12 {
}
