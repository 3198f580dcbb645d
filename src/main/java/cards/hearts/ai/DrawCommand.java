/*
 * A single GL draw call; each implementation picks its primitive type and vertex count.
 */
package cards.hearts.ai;

public interface DrawCommand {

    void draw();
}
