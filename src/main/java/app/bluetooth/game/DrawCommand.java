/*
 * Single-method interface implemented by the fan, line and triangle draw commands.
 */
package app.bluetooth.game;

public interface DrawCommand {
    void draw();
}
