// Stand-in for Google's consent SDK consent-information update (obfuscated c.c.b.a.h.e.d2): no server
// is asked; the status is stored as 1 (not required) and the success listener runs on the main thread.
package c.c.b.a.h.e;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

public final class d2 implements Runnable {

    private final a2 provider;
    private final ConsentInformation.OnConsentInfoUpdateSuccessListener onUpdated;

    public d2(a2 provider, Activity activity, ConsentRequestParameters params,
              ConsentInformation.OnConsentInfoUpdateSuccessListener onUpdated,
              ConsentInformation.OnConsentInfoUpdateFailureListener onFailed) {
        this.provider = provider;
        this.onUpdated = onUpdated;
    }

    @Override
    public void run() {
        provider.store.a.edit().putInt("consent_status", 1).apply();
        c1.a.post(onUpdated::onConsentInfoUpdateSuccess);
    }
}
