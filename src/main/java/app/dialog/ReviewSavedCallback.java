/*
 * Once the review flow's task completes, writes true under
 * sharedPreferences_in_app_review_dialog_shown in the private sharedPreferences_in_app_review
 * file. The activity comes from the ReviewInfoCallback that created it, and apply writes
 * asynchronously.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class ReviewSavedCallback implements OnCompleteListener<Void> {

    public final ReviewInfoCallback reviewCallback;

    public ReviewSavedCallback(ReviewInfoCallback reviewCallback) {
        this.reviewCallback = reviewCallback;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The task's outcome is not inspected; completion alone sets the flag.
        SharedPreferences.Editor editor = reviewCallback.activity.getSharedPreferences("sharedPreferences_in_app_review", Context.MODE_PRIVATE).edit();
        editor.putBoolean("sharedPreferences_in_app_review_dialog_shown", true);
        editor.apply();
    }
}
