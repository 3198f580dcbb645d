// Stand-in for Play services' API client (com.google.android.gms.common.api.GoogleApiClient): calls run on the
// device at once, so enqueue gives back the finished call.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class GoogleApiClient {

    public final Context context;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public BasePendingResult enqueue(BasePendingResult call) {
        return call;
    }
}
