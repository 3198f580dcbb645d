// Stand-in for Play services' SettingsClient (com.google.android.gms.location.SettingsClient) for an activity.
package com.google.android.gms.location;

import android.app.Activity;

public final class SettingsClient extends c.c.b.a.d.l.c_2 {

    public SettingsClient(Activity activity) {
        super(activity);
    }
}
