// Stand-in for the ad SDK's video options (obfuscated c.c.b.a.h.a.a42): start muted (b), custom
// controls (c_4), click to expand (d).
package c.c.b.a.h.a;

public final class a42 {

    public boolean b;
    public boolean c_4;
    public boolean d;
}
