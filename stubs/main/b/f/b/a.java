// Stand-in for the support library's activity compat helper (obfuscated b.f.b.a): requests
// permissions through the Activity.
package b.f.b;

import android.app.Activity;

public class a {

    public static int b;

    public static void d(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
