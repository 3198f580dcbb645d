// Stand-in for Play services' LocationServices (com.google.android.gms.location.LocationServices): the
// location API key (a_4) and the settings API (SettingsApi).
package com.google.android.gms.location;

import c.c.b.a.d.l.a.g;
import c.c.b.a.h.f.l;
import c.c.b.a.h.f.s;

public final class LocationServices {

    public static final g<l> a_4 = new g<>();
    public static final s SettingsApi = new s();
}
