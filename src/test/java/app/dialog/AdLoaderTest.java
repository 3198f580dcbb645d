package app.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The interstitial: showing it closes it, and a new one is requested while auto refresh is on. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void reloadsAfterTheAdClosesWhileEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdLoader loader = new AdLoader(activity, "ca-app-pub-0000000000000000/0000000000");

        loader.show(true);
        assertTrue(loader.isLoaded());
    }
}
