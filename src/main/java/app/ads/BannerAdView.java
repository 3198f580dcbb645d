/*
 * Builds a banner view on the Google Mobile Ads BaseAdView and exposes the video controller held
 * by the inherited field b.
 */
package app.ads;

import android.content.Context;

import c.c.b.a.c.a;
import c.c.b.a.h.a.f32;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.VideoController;

/**
 * バナー広告のビューです。
 *
 */
public final class BannerAdView extends BaseAdView {

    /**
     * コンストラクタです。
     * @param context コンテキスト（nullは不可）
     */
    public BannerAdView(Context context) {
        super(context, 0);
        a.n(context, "Context cannot be null");
    }

    /**
     * 動画のコントローラを返します。
     * @return コントローラ。無い場合はnull
     */
    public final VideoController getVideoController() {
        f32 client = b;
        // Before b is set, this returns null instead of reading b's controller.
        if (client == null) {
            return null;
        }
        return client.b;
    }

}
