// Stand-in for the ad SDK's banner view (obfuscated app.ads.g): an empty frame with its ad client (b).
package app.ads;

import android.content.Context;
import android.widget.FrameLayout;

import c.c.b.a.h.a.f32;

public class g extends FrameLayout {

    public final f32 b = new f32();

    public g(Context context, int style) {
        super(context);
    }
}
