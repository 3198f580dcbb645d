// Stand-in for Play services' LocationSettingsRequest (com.google.android.gms.location.LocationSettingsRequest):
// the location requests and the always-show / needs-BLE flags.
package com.google.android.gms.location;

import java.util.List;

public final class LocationSettingsRequest {

    public LocationSettingsRequest(List<?> requests, boolean alwaysShow, boolean needBle, Object extra) {
    }
}
