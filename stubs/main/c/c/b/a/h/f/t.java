// Stand-in for Play services' location-settings check call (obfuscated c.c.b.a.h.f.t): succeeds when the
// LocationManager says location is on.
package c.c.b.a.h.f;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.location.LocationSettingsRequest;

public final class t extends BasePendingResult {

    public t(GoogleApiClient client, LocationSettingsRequest request) {
        super(((LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled());
    }
}
