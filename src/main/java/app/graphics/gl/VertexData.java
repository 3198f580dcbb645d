package app.graphics.gl;

import java.nio.FloatBuffer;

/**
 * テクスチャを貼る四角形のデータです。
 */
public class VertexData {

    /** テクスチャのスロット番号（Texturesのインデックス）です。 */
    public int textureSlot;
    /**
     * The quad's textured vertices; textureSlot, width and height describe it.
     */
    public FloatBuffer buffer;
    /** 四角形の幅です。 */
    public float width;
    /** 四角形の高さです。 */
    public float height;

}
