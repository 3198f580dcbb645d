/*
 * Draws the first six enabled vertices as GL_TRIANGLES, which gives two separate triangles.
 */
package cards.hearts.ai;

import android.opengl.GLES20;

public final class TriangleDraw implements DrawCommand {

    @Override
    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }
}
