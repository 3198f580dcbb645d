// Stand-in for Google's consent SDK form loader (com.google.android.ump.UserMessagingPlatform): loadConsentForm
// builds a blank form at once and hands it to the success listener; loading never fails here.
package com.google.android.ump;

import android.app.Activity;
import android.view.View;

import c.c.b.a.h.e.s;

public final class UserMessagingPlatform {

    public static void loadConsentForm(Activity activity, OnConsentFormLoadSuccessListener onLoaded,
                                       OnConsentFormLoadFailureListener onFailed) {
        onLoaded.onConsentFormLoadSuccess(new s(activity.getApplication(), new View(activity)));
    }

    // Stand-in for Google's consent SDK form-load failure listener
    // (com.google.android.ump.UserMessagingPlatform.OnConsentFormLoadFailureListener).
    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    // Stand-in for Google's consent SDK form-load success listener
    // (com.google.android.ump.UserMessagingPlatform.OnConsentFormLoadSuccessListener).
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }
}
