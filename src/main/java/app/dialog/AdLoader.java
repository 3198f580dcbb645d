package app.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.RemoteException;

import c.c.b.a.h.a.h32;
import c.c.b.a.h.a.w12;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdLoader {
    public InterstitialAd ads;
    public boolean enabled = true;

    public AdLoader(final Activity context, String adID) {
        this.ads = new InterstitialAd(context);
        this.ads.setAdUnitId(adID);
        this.ads.loadAd(new AdRequest.Builder().build());
        // new Handler() binds to the calling thread's looper, so the constructor must run on a
        // thread that has one.
        final Handler handler = new Handler();
        this.ads.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                // A new request is sent only while enabled, when no load is in progress and
                // ads.isLoaded() is false.
                if (enabled) {
                    h32 adManager = ads.a_4;
                    boolean loading = false;
                    try {
                        w12 adService = adManager.e;
                        if (adService != null) {
                            loading = adService.r();
                        }
                    } catch (RemoteException e) {
                        // The exception is only logged. loading stays false, so a request can
                        // still go out.
                        c.c.b.a.c.a.q2("#008 Must be called on the main UI thread.", e);
                    }
                    if (!loading && !ads.isLoaded()) {
                        ads.loadAd(new AdRequest.Builder().build());
                    }
                }
            }

            @Override
            public final void onAdFailedToLoad(final int error) {
                // enabled is checked again when the 60000 ms delay ends, so disabling before then
                // skips the retry.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (enabled) {
                            ads.loadAd(new AdRequest.Builder().build());
                        }
                    }
                }, 60000L);
            }
        });
    }

    public boolean isLoaded() {
        return this.ads.isLoaded();
    }

    /**
     * Setting this to false stops later requests. ads.show() runs only when ads.isLoaded() is true.
     */
    public void setAutoRefresh(boolean enabled) {
        this.enabled = enabled;
        if (this.ads.isLoaded()) {
            this.ads.show();
        }

    }

}
