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
    public boolean autoRefresh = true;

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
                // A new request is sent only while autoRefresh is on, when no load is in progress
                // and ads.isLoaded() is false.
                if (autoRefresh) {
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
                // autoRefresh is checked again when the 60000 ms delay ends, so turning it off
                // before then skips the retry.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (autoRefresh) {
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
     * Shows the ad when one is loaded. autoRefresh false stops later requests.
     */
    public void show(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        if (this.ads.isLoaded()) {
            this.ads.show();
        }

    }

}
