// Stand-in for the ad SDK's ad-metadata listener (com.google.android.gms.ads.reward.AdMetadataListener).
package com.google.android.gms.ads.reward;

public abstract class AdMetadataListener {

    public void onAdMetadataChanged() {
    }
}
