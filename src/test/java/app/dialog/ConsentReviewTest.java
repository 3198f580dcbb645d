package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import app.util.GlHelper;

import c.c.b.a.h.e.a1;
import c.c.b.a.h.e.w1;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The consent form after a consent update, and the one-time in-app review prompt. */
@RunWith(RobolectricTestRunner.class)
public class ConsentReviewTest {

    @Test
    public void consentFormShowsOnlyWhileConsentIsRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        w1 info = a1.a(activity).b();

        info.a.a.edit().putInt("consent_status", 1).commit();
        new ConsentShowCallback(info, activity).a();
        assertNull(ShadowDialog.getLatestDialog());

        info.a.a.edit().putInt("consent_status", 2).commit();
        new ConsentShowCallback(info, activity).a();
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotNull(form);
        assertTrue(form.isShowing());
    }

    @Test
    public void reviewPromptLaunchesTheFlowAndRemembersIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(GlHelper.isPromptShown(activity));

        GlHelper.showPrompt(activity);
        shadowOf(Looper.getMainLooper()).idle();

        Intent flow = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), flow.getComponent().getClassName());
        assertNotNull(flow.getParcelableExtra("result_receiver"));
        assertTrue(GlHelper.isPromptShown(activity));
    }
}
