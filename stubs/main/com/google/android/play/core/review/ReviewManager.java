// Stand-in for Play Core's in-app review manager (com.google.android.play.core.review.ReviewManager): a
// review-flow request (requestReviewFlow) completes at once with a ReviewInfo; b is the main-thread handler for
// the flow's result receiver.
package com.google.android.play.core.review;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

public final class ReviewManager {

    public final Handler b = new Handler(Looper.getMainLooper());

    public ReviewManager(Context context) {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }
}
