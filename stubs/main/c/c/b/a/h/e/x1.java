// Stand-in for Google's consent SDK internal error (obfuscated c.c.b.a.h.e.x1): a() gives the form error.
package c.c.b.a.h.e;

import c.c.b.c.d;

public final class x1 {

    private final d error;

    public x1(int code, String message) {
        error = new d(code, message);
    }

    public d a() {
        return error;
    }
}
