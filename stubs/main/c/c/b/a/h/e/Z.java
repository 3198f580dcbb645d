// Stand-in for Google's consent SDK form host holder (obfuscated): the activity showing the form.
package c.c.b.a.h.e;

import android.app.Activity;

public final class Z {

    public Activity a;
}
