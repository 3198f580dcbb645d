// Stand-in for Play services' availability check (obfuscated c.c.b.a.d.e): c() reports Play services
// available (0).
package c.c.b.a.d;

import android.content.Context;

public class e {

    public static final Object c_4 = new Object();
    public static final e d = new e();

    public int c(Context context) {
        return 0;
    }
}
