// Stand-in for Play services' LocationSettingsResponse (com.google.android.gms.location.LocationSettingsResponse).
package com.google.android.gms.location;

public final class LocationSettingsResponse {
}
