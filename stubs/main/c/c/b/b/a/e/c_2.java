// Stand-in for Play Core's in-app review manager (obfuscated c.c.b.b.a.e.c_2): a review-flow request (a)
// completes at once with a ReviewInfo; b is the main-thread handler for the flow's result receiver.
package c.c.b.b.a.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.c.b.b.a.g.r;

import com.google.android.play.core.review.ReviewInfo;

public final class c_2 {

    public final Handler b = new Handler(Looper.getMainLooper());

    public c_2(Context context) {
    }

    public r<ReviewInfo> a() {
        return new r<>(new ReviewInfo());
    }
}
