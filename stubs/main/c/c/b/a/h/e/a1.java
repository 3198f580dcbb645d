// Stand-in for Google's consent SDK entry point (obfuscated c.c.b.a.h.e.a1): gives the consent
// information backed by the app's "consent_information" preferences.
package c.c.b.a.h.e;

import android.content.Context;

public final class a1 {

    private final Context context;

    private a1(Context context) {
        this.context = context.getApplicationContext();
    }

    public static a1 a(Context context) {
        return new a1(context);
    }

    public w1 b() {
        Y store = new Y(context.getSharedPreferences("consent_information", Context.MODE_PRIVATE));
        return new w1(store, new a2(store));
    }
}
