// Stand-in for Google's consent SDK form error (obfuscated c.c.b.c.d): an error code and message.
package c.c.b.c;

public final class d {

    public final int code;
    public final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
