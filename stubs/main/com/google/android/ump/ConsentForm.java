// Stand-in for Google's consent SDK form type (com.google.android.ump.ConsentForm), with its dismissal listener.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
