package app.dialog;

import android.app.Activity;

import app.util.GlHelper;

/**
 * Holds the consent info and the activity, and loads the consent form once the update succeeds.
 */
public final class ConsentShowCallback implements c.c.b.c.b_2.b_3 {

    public final Activity activity;
    public final c.c.b.c.b_2 consentInfo;

    public ConsentShowCallback(c.c.b.c.b_2 consentInfo, Activity activity) {
        this.consentInfo = consentInfo;
        this.activity = activity;
    }

    @Override
    public void a() {
        GlHelper.handleConsent(activity, consentInfo);
    }
}
