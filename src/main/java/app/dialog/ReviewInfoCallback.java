package app.dialog;

import android.app.Activity;
import android.content.Intent;

import c.c.b.b.a.g.n;
import c.c.b.b.a.g.r;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import java.util.concurrent.Executor;

public final class ReviewInfoCallback implements c.c.b.b.a.g.a<ReviewInfo> {
    public final c.c.b.b.a.e.c_2 reviewManager;
    public final Activity activity;

    public ReviewInfoCallback(c.c.b.b.a.e.c_2 reviewManager, Activity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public final void a(r<ReviewInfo> task) {
        // When task.e() is false, nothing is launched and the shown flag stays unset.
        if (task.e()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.d();

            c.c.b.b.a.e.c_2 in = reviewManager;
            Activity activity = this.activity;
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            // Passes the host window's system UI visibility flags on to the wrapper activity.
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            n completion = new n<>();
            intent.putExtra("result_receiver", new c.c.b.b.a.e.b_2(in.b, completion));
            activity.startActivity(intent);
            r completeTask = completion.a;

            // The shown flag is written only when completion's task finishes, through the given
            // executor.
            ReviewSavedCallback flow = new ReviewSavedCallback(this);
            Executor executor = c.c.b.b.a.g.e.a;
            completeTask.b.a(new c.c.b.b.a.g.g<>(executor, flow));
            completeTask.c();
        }
    }
}
