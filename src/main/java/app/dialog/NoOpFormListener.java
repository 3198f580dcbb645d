/*
 * Handles consent form load failures by doing nothing, so the FormError is dropped and no fallback
 * runs.
 */
package app.dialog;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class NoOpFormListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    @Override
    public final void onConsentFormLoadFailure(FormError error) {

    }
}
