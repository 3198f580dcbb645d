// Stand-in for the ad SDK's interstitial ad (com.google.android.gms.ads.InterstitialAd): a request loads at
// once (loadAd), and show closes the ad at once through the listener's onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

import c.c.b.a.h.a.h32;

public final class InterstitialAd {

    public final h32 a_4 = new h32();
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
