// Stand-in for the ad SDK's video controller (com.google.android.gms.ads.VideoController).
package com.google.android.gms.ads;

public final class VideoController {
}
