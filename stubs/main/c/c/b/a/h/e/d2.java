// Stand-in for Google's consent SDK consent-information update (obfuscated c.c.b.a.h.e.d2): no server
// is asked; the status is stored as 1 (not required) and the success listener runs on the main thread.
package c.c.b.a.h.e;

import android.app.Activity;

import c.c.b.c.b_2;
import c.c.b.c.c_2;

public final class d2 implements Runnable {

    private final a2 provider;
    private final b_2.b_3 onUpdated;

    public d2(a2 provider, Activity activity, c_2 params, b_2.b_3 onUpdated, b_2.a onFailed) {
        this.provider = provider;
        this.onUpdated = onUpdated;
    }

    @Override
    public void run() {
        provider.store.a.edit().putInt("consent_status", 1).apply();
        c1.a.post(onUpdated::a);
    }
}
