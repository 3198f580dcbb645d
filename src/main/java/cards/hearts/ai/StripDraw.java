package cards.hearts.ai;

import android.opengl.GLES20;

public final class StripDraw implements DrawCommand {

    public final int triangleCount;

    public StripDraw(int triangleCount) { this.triangleCount = triangleCount; }

    @Override
    public void draw() {
        // A strip of n+2 vertices yields n triangles, so triangleCount 2 draws one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, triangleCount + 2);
    }
}
