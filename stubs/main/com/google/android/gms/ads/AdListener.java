// Stand-in for the ad SDK's ad listener (com.google.android.gms.ads.AdListener): onAdClosed and
// onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int error) {
    }
}
