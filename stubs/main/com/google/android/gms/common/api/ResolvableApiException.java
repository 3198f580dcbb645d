// Stand-in for Play services' ResolvableApiException (com.google.android.gms.common.api.ResolvableApiException):
// the location-settings failure, resolved by opening the system location settings for a result.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class ResolvableApiException extends Exception {

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
