// Stand-in for the ad SDK's mediation adapter base (com.google.ads.mediation.AbstractAdViewAdapter):
// its interstitial (zzb) and its mediation listener (zza).
package com.google.ads.mediation;

import com.google.android.gms.ads.InterstitialAd;

public abstract class AbstractAdViewAdapter {

    protected InterstitialAd interstitial;
    protected Object listener;

    public static InterstitialAd zzb(AbstractAdViewAdapter adapter) {
        return adapter.interstitial;
    }

    public static Object zza(AbstractAdViewAdapter adapter) {
        return adapter.listener;
    }
}
