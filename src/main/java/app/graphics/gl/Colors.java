package app.graphics.gl;

/**
 * よく使う色です。
 */
public class Colors {

    /** 白です。 */
    public static final float white[] = { 1f, 1f, 1f, 1f };

    /** 緑です。 */
    public static final float green[] = { 0f, 1f, 0f, 1f };

    /** グレーです。 */
    public static final float gray[] = { 0.7f, 0.7f, 0.7f, 1f };

    /** 半透明の白です。 */
    public static final float translucentWhite[] = { 1f, 1f, 1f, 0.4f };

    /** ミントカラーです。 */
    public static final float mint[] = { 0.651f, 0.851f, 0.702f, 1f };

    /**
     * 整数型の色をfloat[] { R, G, B, A }型に変換します。
     * @param color 数値16進数: 0x(アルファ16進数)(RGB16進数)
     * @return { R, G, B, A }型の色
     */
    public static float[] toRgbaArray(int color) {
        // Unpacks ARGB, 8 bits per channel, into RGBA scaled to 0..1. The unsigned shift keeps
        // alpha non-negative: 0x80FF0000 gives {1, 0, 0, 0.502}.
        return new float[] {
                ((color & 0xFF0000) >>> 16) / 255f,
                ((color & 0x00FF00) >>> 8) / 255f,
                (color & 0x0000FF) / 255f,
                ((color & 0xFF000000) >>> 24) / 255f,
        };
    }

}
