// Stand-in for the ad SDK's request client (obfuscated c.c.b.a.h.a.d32), built from request options.
package c.c.b.a.h.a;

public final class d32 {

    public d32(g32 options) {
    }
}
