// Stand-in for the ad SDK's log and argument-check helper (obfuscated c.c.b.a.c.a).
package c.c.b.a.c;

import android.util.Log;

public final class a {

    private static final String TAG = "Ads";

    public static <T> T n(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void j(String message) {
        Log.d(TAG, message);
    }

    public static void s2(String message) {
        Log.i(TAG, message);
    }

    public static void q2(String message, Throwable error) {
        Log.w(TAG, message, error);
    }
}
