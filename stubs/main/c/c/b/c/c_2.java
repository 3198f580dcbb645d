// Stand-in for Google's consent SDK request parameters and their builder (obfuscated c.c.b.c.c_2).
package c.c.b.c;

public final class c_2 {

    public c_2(a builder, Object extra) {
    }

    public static final class a {
    }
}
