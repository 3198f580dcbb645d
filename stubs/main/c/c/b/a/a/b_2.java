// Stand-in for the ad SDK's ad listener (obfuscated c.c.b.a.a.b_2): closed (a) and failed to load (b).
package c.c.b.a.a;

public abstract class b_2 {

    public void a() {
    }

    public void b(int error) {
    }
}
