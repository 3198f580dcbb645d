// Stand-in for the support library's activity compat helper (androidx.core.app.ActivityCompat): requests
// permissions through the Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
