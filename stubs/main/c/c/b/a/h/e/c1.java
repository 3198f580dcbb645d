// Stand-in for Google's consent SDK main-thread handler holder (obfuscated c.c.b.a.h.e.c1).
package c.c.b.a.h.e;

import android.os.Handler;
import android.os.Looper;

public final class c1 {

    public static final Handler a = new Handler(Looper.getMainLooper());
}
