package app.util;

import android.app.Activity;
import android.content.Context;

import app.dialog.ConsentFormShower;
import app.dialog.NoOpFormListener;
import app.dialog.ReviewInfoCallback;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * App-level helpers for the game screens: the saved nickname, the one-time in-app review prompt and
 * the consent form. Call on the main thread.
 */
public final class AppHelper {

    // The nickname that NameSettingsActivity saves, or "" when none is set.
    public static String getPlayerName(Activity activity) {
        return activity.getSharedPreferences("sharedPreferences_name", Context.MODE_PRIVATE)
                .getString("sharedPreferences_name_username", "");
    }

    // True once ReviewSavedCallback has recorded that the review flow ran.
    public static boolean isPromptShown(Activity activity) {
        return activity.getSharedPreferences("sharedPreferences_in_app_review", Context.MODE_PRIVATE)
                .getBoolean("sharedPreferences_in_app_review_dialog_shown", false);
    }

    // Requests the review flow; ReviewInfoCallback launches it when the request completes.
    public static void showPrompt(Activity activity) {
        ReviewManager reviewManager = new ReviewManager(activity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.b.a(new c.c.b.b.a.g.g<>(TaskExecutors.MAIN_THREAD, new ReviewInfoCallback(reviewManager, activity)));
        request.c();
    }

    // Loads the consent form; ConsentFormShower shows it when consent is required.
    public static void handleConsent(Activity activity, ConsentInformation consentInfo) {
        UserMessagingPlatform.loadConsentForm(activity, new ConsentFormShower(consentInfo, activity), new NoOpFormListener());
    }
}
