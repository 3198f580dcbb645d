// Stand-in for Play services' API entry base (com.google.android.gms.common.api.GoogleApi): its API client (g)
// for the given context.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApi {

    public final GoogleApiClient g;

    public GoogleApi(Context context) {
        g = new GoogleApiClient(context);
    }
}
