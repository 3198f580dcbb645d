// Stand-in for Google's consent SDK internal error (obfuscated c.c.b.a.h.e.x1): a() gives the form error.
package c.c.b.a.h.e;

import com.google.android.ump.FormError;

public final class x1 {

    private final FormError error;

    public x1(int code, String message) {
        error = new FormError(code, message);
    }

    public FormError a() {
        return error;
    }
}
