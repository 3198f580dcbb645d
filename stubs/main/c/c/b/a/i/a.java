// Stand-in for Play services' LocationServices (obfuscated c.c.b.a.i.a): the location API key (a_4) and
// the settings API (d).
package c.c.b.a.i;

import c.c.b.a.d.l.a.g;
import c.c.b.a.h.f.l;
import c.c.b.a.h.f.s;

public final class a {

    public static final g<l> a_4 = new g<>();
    public static final s d = new s();
}
