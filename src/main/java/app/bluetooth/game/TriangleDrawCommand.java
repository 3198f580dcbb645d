/*
 * Draws the first vertexCount bound vertices as separate GL triangles, three vertices each,
 * starting at index 0.
 */
package app.bluetooth.game;

import android.opengl.GLES20;

public final class TriangleDrawCommand implements DrawCommand
{
    public final int vertexCount;

    public TriangleDrawCommand(int vertexCount)
    {
        this.vertexCount = vertexCount;
    }

    @Override
    public void draw()
    {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }
}
