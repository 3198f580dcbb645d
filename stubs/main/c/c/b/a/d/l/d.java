// Stand-in for Play services' API client (obfuscated c.c.b.a.d.l.d): calls run on the device at once,
// so a() gives back the finished call.
package c.c.b.a.d.l;

import android.content.Context;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class d {

    public final Context context;

    d(Context context) {
        this.context = context;
    }

    public BasePendingResult a(BasePendingResult call) {
        return call;
    }
}
