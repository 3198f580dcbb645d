// Stand-in for the ad SDK's banner client (obfuscated c.c.b.a.h.a.f32): its video controller (b).
package c.c.b.a.h.a;

import com.google.android.gms.ads.VideoController;

public final class f32 {

    public final VideoController b = new VideoController();
}
