/*
 * Holds a FloatBuffer of vertex floats together with the DrawCommand that draws it.
 */
package cards.hearts.ai;

import java.nio.FloatBuffer;

public class DrawBatch {
    public FloatBuffer vertices;
    public DrawCommand command;

    public DrawBatch(FloatBuffer vertices, DrawCommand command) {
        this.vertices = vertices;
        this.command = command;
    }
}
