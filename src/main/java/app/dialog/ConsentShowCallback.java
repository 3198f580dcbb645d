package app.dialog;

import android.app.Activity;

import app.util.AppHelper;

import com.google.android.ump.ConsentInformation;

/**
 * Holds the consent info and the activity, and loads the consent form once the update succeeds.
 */
public final class ConsentShowCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    public final Activity activity;
    public final ConsentInformation consentInfo;

    public ConsentShowCallback(ConsentInformation consentInfo, Activity activity) {
        this.consentInfo = consentInfo;
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        AppHelper.handleConsent(activity, consentInfo);
    }
}
