// Stand-in for the ad SDK's banner view base (com.google.android.gms.ads.BaseAdView): an empty frame with its
// ad client (b).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import c.c.b.a.h.a.f32;

public class BaseAdView extends FrameLayout {

    public final f32 b = new f32();

    public BaseAdView(Context context, int style) {
        super(context);
    }
}
