// Stand-in for Google's consent SDK form lifecycle callbacks (obfuscated c.c.b.a.h.e.x): registered
// while the form shows; it follows no lifecycle events.
package c.c.b.a.h.e;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class x implements Application.ActivityLifecycleCallbacks {

    public x(s form, Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
