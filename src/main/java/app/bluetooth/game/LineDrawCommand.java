/*
 * Sets the GL line width, then draws the first vertexCount vertices as one closed line loop.
 */
package app.bluetooth.game;

import android.opengl.GLES20;

public final class LineDrawCommand implements DrawCommand
{
    public final int vertexCount;
    public final float lineWidth;

    public LineDrawCommand(float lineWidth, int vertexCount)
    {
        this.lineWidth = lineWidth;
        this.vertexCount = vertexCount;
    }

    @Override
    public void draw()
    {
        // Line width is global GL state, so it stays set after this call.
        GLES20.glLineWidth(lineWidth);
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
    }
}
