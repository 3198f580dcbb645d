// Stand-in for Play services' availability check (com.google.android.gms.common.GoogleApiAvailability):
// isGooglePlayServicesAvailable reports Play services available (0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    public static final GoogleApiAvailability d = new GoogleApiAvailability();

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
