// Stand-in for Play services' SettingsClient (obfuscated c.c.b.a.i.f) for an activity.
package c.c.b.a.i;

import android.app.Activity;

public final class f extends c.c.b.a.d.l.c_2 {

    public f(Activity activity) {
        super(activity);
    }
}
