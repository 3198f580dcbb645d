/*
 * Receives the loaded consent form and, when the stored consent status is 2, shows it in a
 * full-screen dialog. A call off the main thread throws before anything changes. A repeat show, a
 * null window and the dismissal all go through one listener, so each of those paths ends in
 * AppHelper.handleConsent. Any other status leaves everything untouched and calls nothing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;

import app.util.AppHelper;

import c.c.b.a.h.e.s;
import c.c.b.a.h.e.w1;
import c.c.b.a.h.e.x;
import c.c.b.a.h.e.x1;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Shows the consent form at most once. It hands control to AppHelper.handleConsent when the form is
 * dismissed or cannot be shown.
 */
public final class ConsentFormShower implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    public final ConsentInformation consentInfo;
    public final Activity activity;

    public ConsentFormShower(ConsentInformation consentInfo, Activity activity) {
        this.consentInfo = consentInfo;
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        // Show the form only when the stored consent status is 2
        if (((w1) consentInfo).a.a.getInt("consent_status", 0) == 2) {
            // One listener serves both the error paths below and normal dismissal.
            ConsentForm.OnConsentFormDismissedListener dismissListener = new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError error) {
                    AppHelper.handleConsent(activity, consentInfo);
                }
            };
            s consentForm = (s) form;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            // compareAndSet(false, true) succeeds only for the first call. A later call reports an
            // error through the listener instead of showing the form again.
            if (!consentForm.h.compareAndSet(false, true)) {
                dismissListener.onConsentFormDismissed(new x1(3, "ConsentForm#show can only be invoked once.").a());
            } else {
                x lifecycleCallbacks = new x(consentForm, activity);
                consentForm.a.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                consentForm.k.set(lifecycleCallbacks);
                consentForm.b.a = activity;
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(consentForm.g);
                // Not cancelable, so the back key does not close the form.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                // A null window means the dialog cannot be sized, so the listener gets an error
                // and nothing is shown.
                if (window == null) {
                    dismissListener.onConsentFormDismissed(new x1(3, "Activity with null windows is passed in.").a());
                } else {
                    // The form fills the screen over a clear background.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    consentForm.j.set(dismissListener);
                    dialog.show();
                    consentForm.f = dialog;
                }
            }
        }
    }

}
