// Stand-in for the support library's context compat helper (obfuscated b.f.c.a): checks a permission
// through the Context.
package b.f.c;

import android.content.Context;

public class a {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
