package app.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Small static helpers shared by the renderers, the screens and the storage classes.
 */
public final class BufferUtil {

    private BufferUtil() {
    }

    /** Views a direct byte buffer as floats in native order, fills it with data and rewinds it. */
    public static FloatBuffer fillFloatBuffer(ByteBuffer byteBuffer, float[] data) {
        FloatBuffer buffer = byteBuffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    /** Position of item i of n+1 spread over span, ascending from off. */
    public static float interpolate(float i, float n, float span, float off) {
        return i / n * span + off;
    }

    /** Position of item i of n+1 spread over span, descending from off. */
    public static float spreadDown(float i, float n, float span, float off) {
        return off - i / n * span;
    }

    /** a * b / c + d; with a pre-weighted start value in d this is a linear tween. */
    public static float mulDivAdd(float a, float b, float c, float d) {
        return a * b / c + d;
    }

    public static <T> void addEmptyList(List<List<T>> lists) {
        lists.add(new ArrayList<T>());
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static String joinWith(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }
}
