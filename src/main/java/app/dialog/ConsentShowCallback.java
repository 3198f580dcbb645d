package app.dialog;

import android.app.Activity;

/**
 * Holds the consent info and the activity, and declares no methods of its own.
 */
public final class ConsentShowCallback implements c.c.b.c.b_2.b_3 {

    public final Activity activity;
    public final c.c.b.c.b_2 consentInfo;

    public ConsentShowCallback(c.c.b.c.b_2 consentInfo, Activity activity) {
        this.consentInfo = consentInfo;
        this.activity = activity;
    }
}
