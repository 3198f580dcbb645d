// Stand-in for Google's consent SDK form error (obfuscated c.c.b.c.d), made from an error code and message.
package c.c.b.c;

public final class d {

    public d(int code, String message) {
    }
}
