// Stand-in for the GL thread and the screen under Robolectric (registered in robolectric.properties).
// GLSurfaceView normally starts a GL thread that calls the renderer and runs queued events; under
// Robolectric that thread never gets a surface. This shadow keeps the renderer and the queued events
// instead, and drawFrame does what the GL thread does for one frame.
package robolectric.gl;

import android.opengl.GLSurfaceView;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private boolean surfaceReady;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        events.add(r);
    }

    @Implementation
    protected void onPause() {}

    @Implementation
    protected void onResume() {}

    /** One frame of the GL thread: the surface callbacks the first time, then the queued events in order, then onDrawFrame. */
    public static void drawFrame(GLSurfaceView view) {
        ShadowGLSurfaceView s = Shadow.extract(view);
        if (!s.surfaceReady) {
            s.surfaceReady = true;
            s.renderer.onSurfaceCreated(null, null);
            s.renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        }
        for (Runnable r; (r = s.events.poll()) != null; ) {
            r.run();
        }
        s.renderer.onDrawFrame(null);
    }
}
