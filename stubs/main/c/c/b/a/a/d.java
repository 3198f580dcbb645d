// Stand-in for the ad SDK's ad request and its builder (obfuscated c.c.b.a.a.d).
package c.c.b.a.a;

public final class d {

    public static final class a {
        public d a() {
            return new d();
        }
    }
}
