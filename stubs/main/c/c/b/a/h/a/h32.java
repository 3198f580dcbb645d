// Stand-in for the ad SDK's ad manager (obfuscated c.c.b.a.h.a.h32): its ad service (e).
package c.c.b.a.h.a;

public final class h32 {

    public final w12 e = new w12();
}
