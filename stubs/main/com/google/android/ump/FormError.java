// Stand-in for Google's consent SDK form error (com.google.android.ump.FormError), made from an error code and
// message.
package com.google.android.ump;

public final class FormError {

    public FormError(int code, String message) {
    }
}
