/*
 * Holds 32 GL texture names that are generated once when the class loads. loadTexture uploads a
 * Bitmap into the name at a given slot, and bindTextureUnit attaches textures[slot] to texture
 * unit slot for a shader sampler. If textureIds is passed as textures, the binding uses whatever
 * loadTexture stored in that same slot. Every GL call acts on the context current on the calling
 * thread.
 */
package app.graphics.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * 画像を読み込むクラスです。
 *
 */
public class Textures {

    /** テクスチャ情報を保持する配列です。bindTextureUnitで中身を使います。 */
    public static final int[] textureIds = new int[32];

    /**
     * テクスチャのインデックスを作成します。
     * */
    static {
        // 予めテクスチャを確保しておく。
        GLES20.glGenTextures(32, textureIds, 0);
    }

    /**
     * テクスチャを使用可能にして、シェーダに登録する。
     * 32個まで。
     */
    public static void bindTextureUnit(int samplerLocation, int[] textures, int slot) {
        // Activates unit GL_TEXTURE0 plus slot one case at a time; a slot outside 0 to 31 matches
        // no case and leaves the previously active unit in place.
        switch (slot) {
            case 0:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                break;
            case 1:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                break;
            case 2:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                break;
            case 3:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                break;
            case 4:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                break;
            case 5:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                break;
            case 6:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
                break;
            case 7:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
                break;
            case 8:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
                break;
            case 9:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE9);
                break;
            case 10:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
                break;
            case 11:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE11);
                break;
            case 12:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE12);
                break;
            case 13:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE13);
                break;
            case 14:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE14);
                break;
            case 15:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE15);
                break;
            case 16:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE16);
                break;
            case 17:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE17);
                break;
            case 18:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE18);
                break;
            case 19:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE19);
                break;
            case 20:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE20);
                break;
            case 21:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE21);
                break;
            case 22:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
                break;
            case 23:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE23);
                break;
            case 24:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE24);
                break;
            case 25:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE25);
                break;
            case 26:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE26);
                break;
            case 27:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE27);
                break;
            case 28:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE28);
                break;
            case 29:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE29);
                break;
            case 30:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE30);
                break;
            case 31:
                GLES20.glActiveTexture(GLES20.GL_TEXTURE31);
                break;
        }
        // The bind comes after the unit switch, so the texture attaches to the chosen unit; for
        // example, slot 3 binds textures[3] on GL_TEXTURE3.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[slot]);
        // The sampler uniform takes the unit index, not the texture name, so slot (3 in the
        // example) is passed. It applies to the program currently in use.
        GLES20.glUniform1i(samplerLocation, slot);
    }

    /**
     * 画像を読み込む。
     * @param bitmap Bitmapインスタンスを指定する。
     * @param slot 使用するtextureIdsのインデックス。
     * @return textureIds[slot]を返す。
     */
    public static int loadTexture(Bitmap bitmap, int slot) {
        // The names in textureIds are generated when the class first loads, so that must happen on
        // a thread with a current GL context. Binding first makes the calls below act on this
        // texture. slot must be 0 to 31.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[slot]);

        // GL's default minification filter uses mipmaps, which are never generated here; setting
        // LINEAR keeps the texture usable with level 0 alone.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Uploads the bitmap as mip level 0 of the bound texture with border 0, taking its format
        // from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Returns the GL name for the slot, not the slot index that bindTextureUnit expects.
        return textureIds[slot];
    }

}
