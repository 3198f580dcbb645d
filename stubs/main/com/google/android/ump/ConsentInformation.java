// Stand-in for Google's consent SDK consent-information type (com.google.android.ump.ConsentInformation), with
// the failure and success listeners of a consent-information update.
package com.google.android.ump;

public interface ConsentInformation {

    interface OnConsentInfoUpdateFailureListener {
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }
}
