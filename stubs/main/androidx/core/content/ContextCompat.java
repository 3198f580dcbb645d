// Stand-in for the support library's context compat helper (androidx.core.content.ContextCompat): checks a
// permission through the Context.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
