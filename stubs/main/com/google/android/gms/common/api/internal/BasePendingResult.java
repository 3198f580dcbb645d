// Stand-in for Play services' pending API result (com.google.android.gms.common.api.internal.BasePendingResult):
// the call's outcome is known when it is built; addStatusListener hands it to the listener at once.
package com.google.android.gms.common.api.internal;

import c.c.b.a.d.m.a0;

public class BasePendingResult {

    public final boolean success;

    public BasePendingResult(boolean success) {
        this.success = success;
    }

    public final void addStatusListener(a0 listener) {
        listener.a();
    }
}
