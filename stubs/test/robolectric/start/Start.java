// The start (not a test of the suite; surefire's default includes do not match its name): runs the app
// the way Android does from the launcher, under Robolectric. ThisApp, then the manifest's MAIN/LAUNCHER
// activity; ShadowGLSurfaceView draws the front screen's frames with the main looper idled between them
// and real time passing, and each activity that is started is created in turn until the main menu is in
// front. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package robolectric.start;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.altelix.bhearts.MainMenuActivity;
import com.altelix.bhearts.ThisApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import robolectric.gl.ShadowGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (!(front instanceof MainMenuActivity) && intent != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            front = controller.get();
            System.out.println("Started " + front.getClass().getName());
            GLSurfaceView view = glView(front.getWindow().getDecorView());
            do {
                ShadowGLSurfaceView.drawFrame(view);
                shadowOf(getMainLooper()).idle();
                Thread.sleep(16);
            } while (!(front instanceof MainMenuActivity)
                    && (intent = shadowOf(front).getNextStartedActivity()) == null
                    && System.currentTimeMillis() < deadline);
            if (front.isFinishing()) controller.pause().stop().destroy();
        }
        int[] size = ((ThisApp) app).screenSize;
        System.out.println("Screen size recorded by the splash: " + size[0] + " x " + size[1]);
        assertTrue(front instanceof MainMenuActivity);
    }

    private static GLSurfaceView glView(View view) {
        if (view instanceof GLSurfaceView) return (GLSurfaceView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GLSurfaceView found = glView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
