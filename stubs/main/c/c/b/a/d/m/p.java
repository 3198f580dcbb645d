// Stand-in for Play services' failure converter (obfuscated c.c.b.a.d.m.p): a failed result becomes a
// ResolvableApiException.
package c.c.b.a.d.m;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class p {

    public static final b_2 a = failed -> new ResolvableApiException();

    public interface b_2 {
        Exception a(BasePendingResult failed);
    }
}
