// Stand-in for the ad SDK's interstitial ad (obfuscated app.ads.i): a request loads at once, and
// showing (f) closes the ad at once through the listener's closed callback (a).
package app.ads;

import android.content.Context;

import c.c.b.a.a.b_2;
import c.c.b.a.a.d;
import c.c.b.a.h.a.h32;

public final class i {

    public final h32 a_4 = new h32();
    private b_2 listener;
    private boolean loaded;

    public i(Context context) {
    }

    public void d(String unitId) {
    }

    public void b(d request) {
        loaded = true;
    }

    public void c(b_2 listener) {
        this.listener = listener;
    }

    public boolean a() {
        return loaded;
    }

    public void f() {
        loaded = false;
        if (listener != null) {
            listener.a();
        }
    }
}
