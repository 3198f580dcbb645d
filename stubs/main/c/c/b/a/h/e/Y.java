// Stand-in for Google's consent SDK store (obfuscated): the SharedPreferences holding "consent_status".
package c.c.b.a.h.e;

import android.content.SharedPreferences;

public final class Y {

    public final SharedPreferences a;

    public Y(SharedPreferences a) {
        this.a = a;
    }
}
