// Stand-in for the ad SDK's ad-metadata listener (obfuscated c.c.b.a.a.r.a).
package c.c.b.a.a.r;

public abstract class a {

    public void b() {
    }
}
