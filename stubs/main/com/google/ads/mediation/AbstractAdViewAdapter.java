// Stand-in for the ad SDK's mediation adapter base (com.google.ads.mediation.AbstractAdViewAdapter):
// its interstitial (zzb) and its mediation listener (zza).
package com.google.ads.mediation;

import app.ads.i;

public abstract class AbstractAdViewAdapter {

    protected i interstitial;
    protected Object listener;

    public static i zzb(AbstractAdViewAdapter adapter) {
        return adapter.interstitial;
    }

    public static Object zza(AbstractAdViewAdapter adapter) {
        return adapter.listener;
    }
}
