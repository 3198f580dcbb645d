// Stand-in for Play services' SettingsClient (com.google.android.gms.location.SettingsClient) for an activity.
package com.google.android.gms.location;

import android.app.Activity;

public final class SettingsClient extends com.google.android.gms.common.api.GoogleApi {

    public SettingsClient(Activity activity) {
        super(activity);
    }
}
