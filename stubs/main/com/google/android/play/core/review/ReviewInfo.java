// Stand-in for Play Core's ReviewInfo (com.google.android.play.core.review.ReviewInfo): a() is the
// store's confirmation intent, which there is none of here (null).
package com.google.android.play.core.review;

import android.app.PendingIntent;

public final class ReviewInfo {

    public PendingIntent a() {
        return null;
    }
}
