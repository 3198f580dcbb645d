/*
 * Draws the first vertexCount vertices of the currently bound GL arrays, starting at index 0, as
 * one triangle fan.
 */
package app.bluetooth.game;

import android.opengl.GLES20;

public final class FanDrawCommand implements DrawCommand
{
    public final int vertexCount;

    public FanDrawCommand(int vertexCount)
    {
        this.vertexCount = vertexCount;
    }

    @Override
    public void draw()
    {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);
    }
}
