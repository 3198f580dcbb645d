// Stand-in for Google's consent SDK form loader (obfuscated c.c.b.c.g): builds a blank form at once
// and hands it to the success listener; loading never fails here.
package c.c.b.c;

import android.app.Activity;
import android.view.View;

import c.c.b.a.h.e.s;

public final class g {

    public static void a(Activity activity, f onLoaded, e onFailed) {
        onLoaded.a(new s(activity.getApplication(), new View(activity)));
    }
}
