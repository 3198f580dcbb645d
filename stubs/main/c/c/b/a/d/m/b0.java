// Stand-in for Play services' response converter (obfuscated c.c.b.a.d.m.b0): a successful result gives
// the response it was built with.
package c.c.b.a.d.m;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class b0 {

    private final Object response;

    public b0(Object response) {
        this.response = response;
    }

    public Object a(BasePendingResult result) {
        return response;
    }
}
