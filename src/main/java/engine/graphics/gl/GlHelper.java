package engine.graphics.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import app.graphics.gl.VertexData;
import app.util.BufferUtil;
import cards.hearts.ai.DrawBatch;
import cards.hearts.ai.StripDraw;
import cards.hearts.ai.TriangleDraw;

/**
 * Shader, vertex and text helpers shared by the GL screens. Call only on a GL thread.
 * Textured vertices are x, y, u, v (stride 16 bytes); colour vertices are x, y, r, g, b, a
 * (stride 24 bytes).
 */
public final class GlHelper {

    private GlHelper() {
    }

    /** Compiles both shaders, links them into a new program and returns the program id. */
    public static int buildProgram(String vertexShader, String fragmentShader) {
        int vertex = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertex, vertexShader);
        GLES20.glCompileShader(vertex);
        int fragment = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragment, fragmentShader);
        GLES20.glCompileShader(fragment);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    /** Feeds a textured quad buffer to a_Position and a_TextureCoordinates. */
    public static void bindTextureVertices(FloatBuffer vertices, int positionLoc, int texCoordLoc) {
        bindCardVertices(vertices, positionLoc, texCoordLoc, 0);
    }

    /** Feeds a colour vertex buffer to a_Position and a_Color. */
    public static void bindColorVertices(FloatBuffer vertices, int positionLoc, int colorLoc) {
        vertices.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 24, vertices);
        GLES20.glEnableVertexAttribArray(positionLoc);
        vertices.position(2);
        GLES20.glVertexAttribPointer(colorLoc, 4, GLES20.GL_FLOAT, false, 24, vertices);
        GLES20.glEnableVertexAttribArray(colorLoc);
    }

    /**
     * Feeds one quad of a card sheet buffer, which holds four textured quads in the order
     * clubs, diamonds, spades, hearts.
     */
    public static void bindCardVertices(FloatBuffer vertices, int positionLoc, int texCoordLoc, int suit) {
        vertices.position(suit * 24);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(positionLoc);
        vertices.position(suit * 24 + 2);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
    }

    /** Writes one colour vertex at offset and returns the offset after it. */
    public static int putVertex(float[] dst, float x, float y, float[] rgba, int offset) {
        dst[offset] = x;
        dst[offset + 1] = y;
        System.arraycopy(rgba, 0, dst, offset + 2, 4);
        return offset + 6;
    }

    /** A filled rectangle; ltrb holds left, bottom, right and top. */
    public static DrawBatch buildRect(float[] ltrb, float[] rgba) {
        float[] data = new float[36];
        int o = putVertex(data, ltrb[0], ltrb[1], rgba, 0);
        o = putVertex(data, ltrb[2], ltrb[1], rgba, o);
        o = putVertex(data, ltrb[2], ltrb[3], rgba, o);
        o = putVertex(data, ltrb[0], ltrb[1], rgba, o);
        o = putVertex(data, ltrb[2], ltrb[3], rgba, o);
        putVertex(data, ltrb[0], ltrb[3], rgba, o);
        return new DrawBatch(BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(data.length * 4), data),
                new TriangleDraw());
    }

    /**
     * A frame of width inset inside a width x height rounded rectangle centred on the origin,
     * as a triangle strip that alternates outer and inner outline points.
     */
    public static DrawBatch buildRoundedFrame(int segments, float width, float height, float radius, float inset,
                                              float[] rgba) {
        float innerRadius = Math.max(radius - inset, 0f);
        int points = segments * 4;
        int vertexCount = (points + 1) * 2;
        float[] data = new float[vertexCount * 6];
        int o = 0;
        for (int p = 0; p <= points; p++) {
            int corner = (p % points) / segments;
            double angle = Math.PI / 2 * (corner + (double) (p % segments) / (segments - 1));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float sx = corner == 0 || corner == 3 ? 1f : -1f;
            float sy = corner < 2 ? 1f : -1f;
            o = putVertex(data, sx * (width / 2f - radius) + cos * radius,
                    sy * (height / 2f - radius) + sin * radius, rgba, o);
            o = putVertex(data, sx * (width / 2f - inset - innerRadius) + cos * innerRadius,
                    sy * (height / 2f - inset - innerRadius) + sin * innerRadius, rgba, o);
        }
        return new DrawBatch(BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(data.length * 4), data),
                new StripDraw(vertexCount - 2));
    }

    /** A textured w x h quad centred on the origin; the caller sets the texture slot. */
    public static VertexData buildQuad(float width, float height) {
        VertexData data = new VertexData();
        data.buffer = quadBuffer(width, height);
        data.width = width;
        data.height = height;
        return data;
    }

    /** Sizes the quad to the bitmap, where pxX and pxY pixels are 2 units. */
    public static void fitBitmapQuad(VertexData texture, Bitmap bitmap, int pxX, int pxY) {
        float width = 2f * bitmap.getWidth() / pxX;
        float height = 2f * bitmap.getHeight() / pxY;
        texture.buffer = quadBuffer(width, height);
        texture.width = width;
        texture.height = height;
    }

    private static FloatBuffer quadBuffer(float w, float h) {
        float[] data = {
                -w / 2f, -h / 2f, 0f, 1f,
                w / 2f, -h / 2f, 1f, 1f,
                w / 2f, h / 2f, 1f, 0f,
                -w / 2f, -h / 2f, 0f, 1f,
                w / 2f, h / 2f, 1f, 0f,
                -w / 2f, h / 2f, 0f, 0f,
        };
        return BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(96), data);
    }

    /**
     * Draws one line of text into a new bitmap just large enough to hold it. size is scaled by
     * refWidth / 360, so the same size looks alike on every screen width.
     */
    public static Bitmap textToBitmap(String text, float size, int color, int background, Bitmap.Config config,
                                      int refWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size * refWidth / 360f);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        canvas.drawText(text, 0f, -metrics.ascent, paint);
        return bitmap;
    }
}
