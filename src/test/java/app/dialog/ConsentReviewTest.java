/*
 * Gets an info object for a plain activity from a1.a(...).b() and writes a consent status into it.
 * It then checks that ConsentShowCallback's success method puts up a showing dialog.
 */
package app.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import c.c.b.a.h.e.a1;
import c.c.b.a.h.e.w1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The consent form after a consent update. */
@RunWith(RobolectricTestRunner.class)
public class ConsentReviewTest {

    @Test
    public void consentFormShowsWhileConsentIsRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        w1 info = a1.a(activity).b();

        // commit() writes synchronously, so the status is stored before the callback runs.
        info.a.a.edit().putInt("consent_status", 2).commit();
        new ConsentShowCallback(info, activity).onConsentInfoUpdateSuccess();
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotNull(form);
        assertTrue(form.isShowing());
    }
}
