/*
 * Takes the result of a review-info request and, on success, starts the review dialog activity
 * with the review data, window flags and a result receiver. It then attaches a ReviewSavedCallback
 * to the receiver's completion task on the main thread, so the shown flag is written once that
 * task completes.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;

import c.c.b.b.a.g.n;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

public final class ReviewInfoCallback implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager reviewManager;
    public final Activity activity;

    public ReviewInfoCallback(ReviewManager reviewManager, Activity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        // When task.isSuccessful() is false, nothing is launched and the shown flag stays unset.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();

            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            // The result receiver wraps completion, and completion.a is the task the saved
            // callback is attached to below.
            n completion = new n<>();
            intent.putExtra("result_receiver", new c.c.b.b.a.e.b_2(reviewManager.b, completion));
            activity.startActivity(intent);
            Task completeTask = completion.a;

            ReviewSavedCallback savedCallback = new ReviewSavedCallback(this);
            // The callback is registered with the main-thread executor, so it runs on the main
            // thread.
            completeTask.b.a(new c.c.b.b.a.g.g<>(TaskExecutors.MAIN_THREAD, savedCallback));
            completeTask.c();
        }
    }
}
