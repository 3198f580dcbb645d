// Stand-in for Play services' API entry base (obfuscated c.c.b.a.d.l.c_2): its API client (g) for the
// given context.
package c.c.b.a.d.l;

import android.content.Context;

public class c_2 {

    public final d g;

    public c_2(Context context) {
        g = new d(context);
    }
}
