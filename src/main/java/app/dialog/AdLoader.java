package app.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.RemoteException;

import app.ads.i;
import c.c.b.a.h.a.h32;
import c.c.b.a.h.a.w12;

public class AdLoader {
    public i ads;
    public boolean enabled = true;

    public AdLoader(final Activity context, String adID) {
        this.ads = new i(context);
        this.ads.d(adID);
        this.ads.b(new c.c.b.a.a.d.a().a());
        // new Handler() binds to the calling thread's looper, so the constructor must run on a
        // thread that has one.
        final Handler handler = new Handler();
        this.ads.c(new c.c.b.a.a.b_2() {
            @Override
            public final void a() {
                // A new request is sent only while enabled, when no load is in progress and
                // ads.a() is false.
                if (enabled) {
                    h32 adManager = ads.a_4;
                    boolean loading = false;
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        w12 adService = adManager.e;
                        if (adService != null) {
                            loading = adService.r();
                        }
                    } catch (RemoteException e) {
                        // The exception is only logged. loading stays false, so a request can
                        // still go out.
                        c.c.b.a.c.a.q2("#008 Must be called on the main UI thread.", e);
                    }
                    if (!loading && !ads.a()) {
                        ads.b(new c.c.b.a.a.d.a().a());
                    }
                }
            }

            @Override
            public final void b(final int error) {
                // enabled is checked again when the 60000 ms delay ends, so disabling before then
                // skips the retry.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (enabled) {
                            ads.b(new c.c.b.a.a.d.a().a());
                        }
                    }
                }, 60000L);
            }
        });
    }

    public boolean isLoaded() {
        return this.ads.a();
    }

    /**
     * Setting this to false stops later requests. ads.f() runs only when ads.a() is true.
     */
    public void setAutoRefresh(boolean enabled) {
        this.enabled = enabled;
        if (this.ads.a()) {
            this.ads.f();
        }

    }

}
