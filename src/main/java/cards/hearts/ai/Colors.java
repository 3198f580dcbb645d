/*
 * RGBA colors stored as float arrays in the 0 to 1 range, with alpha as the fourth value.
 */
package cards.hearts.ai;

public class Colors {
    public static final float[] GRAY_DARK = {0.55f, 0.55f, 0.55f, 1f};
    public static final float[] GRAY_LIGHT = {0.7f, 0.7f, 0.7f, 1f};
    public static final float[] SHADOW = {0f, 0f, 0f, 0.1f};
    public static final float[] HIGHLIGHT = {1f, 1f, 1f, 0.4f};
    public static final float[] DIM_OVERLAY = {0f, 0f, 0f, 0.7f};
}
