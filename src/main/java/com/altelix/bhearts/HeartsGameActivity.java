/*
 * Shows a game settings screen drawn with OpenGL ES 2.0, where the player picks a difficulty level
 * and then starts a game or opens statistics. The activity puts a GLSurfaceView in its frame and
 * reads the saved level, which the nested renderer takes at construction. The renderer compiles a
 * tinting sprite shader when its surface is created, builds textured quads and their layout on the
 * first surface change, and redraws them every frame. The touch handler converts taps into the
 * renderer's world coordinates and queues the work onto the GL thread. There it greys pressed
 * buttons, steps the level and rebuilds its text sprite, or saves the level and launches the next
 * activity.
 */
package com.altelix.bhearts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import engine.graphics.gl.GlHelper;

import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;
import app.util.BufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns the GL surface and the touch handler; the inner TouchHandler is non-static so it can call
 * getSharedPreferences, startActivity and finish on this activity.
 */
public class HeartsGameActivity extends AppCompatActivity
{
    /**
     * Created in onCreate; onPause and onResume forward to it so its render thread pauses and
     * resumes with the activity.
     */
    public GLSurfaceView surfaceView;

    /**
     * Shared with the touch handler, which reads aspectRatio and the hit tests from it and changes
     * its tints and difficulty.
     */
    public GameRenderer renderer;

    public FrameLayout gameFrameLayout;

    public TouchHandler touchHandler;

    /**
     * Set true in onResume and set false once a tap on start or statistics is handled, so taps
     * queued after that do nothing until the activity resumes again.
     */
    public boolean resumed = false; // touch input is only processed while true


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must define gameFrameLayout, which hosts the GL surface.
        setContentView(R.layout.activity_game);
        gameFrameLayout = (FrameLayout) findViewById(R.id.gameFrameLayout);

        surfaceView = new GLSurfaceView(this);

        // Requests an OpenGL ES 2.0 context; GLSurfaceView needs this before setRenderer, and the
        // renderer uses only GLES20 calls.
        surfaceView.setEGLContextClientVersion(2);

        // The saved level seeds the renderer; with nothing stored it defaults to 3, which
        // difficultyName shows as Hard.
        renderer = new GameRenderer(
                this,
                getSharedPreferences("sharedPreferences_hearts", MODE_PRIVATE).getInt("sharedPreferences_hearts_level", 3));

        surfaceView.setRenderer(renderer);

        surfaceView.setPreserveEGLContextOnPause(true); // keep EGL and its V-RAM contents active even when the GLSurfaceView is paused

        // The frame is emptied first so the GL surface is its only child, filling it.
        gameFrameLayout.removeAllViews();
        gameFrameLayout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Touches arrive on the UI thread, and the handler passes the work on to the render
        // thread.
        touchHandler = new TouchHandler();
        surfaceView.setOnTouchListener(touchHandler);
    }


    @Override
    public void onPause()
    {
        // The GL surface is paused before the activity's own pause handling, which stops its
        // render thread from drawing.
        if (surfaceView != null) surfaceView.onPause();
        super.onPause();
    }


    @Override
    public void onResume()
    {
        // resumed is set before the surface resumes, so taps made after returning from statistics
        // are handled again.
        super.onResume();
        resumed = true;
        if (surfaceView != null) surfaceView.onResume();
    }


    /**
     * Maps the level 1, 2 or 3 to the label shown between the arrows; the initial layout and the
     * touch handler both build the level sprite from it, so the label matches renderer.difficulty.
     */
    public static String difficultyName(final int difficulty)
    {
        switch (difficulty)
        {
            case 1:
                return "Easy";
            case 2:
                return "Medium";
            case 3:
                return "Hard";
            default:
                return "";
        }
    }


    /**
     * Static nested renderer: it reaches the activity only through the Activity passed in, for
     * assets and the application's screen size.
     */
    public static class GameRenderer implements GLSurfaceView.Renderer
    {

        /**
         * These statics are only defaults. onSurfaceChanged overwrites all but difficultyWidth
         * before any sprite is built, and the touch handler reads levelRowHeight and
         * difficultyWidth from here.
         */
        public static float titleHeight = 0.4f * 0.5f;
        public static float titleGap = 0.2f;
        public static float rowGap = 0.2f;
        public static float levelRowHeight = 0.4f * 0.5f;
        public static float levelLabelWidth = 0.8f;
        public static float statsGap = 0.05f;
        /**
         * Fixed at 0.45 units; createTextSprite turns this into a cap of screenWidth * 0.45 / 2
         * pixels, which is 243 px on a 1080 px wide screen.
         */
        public static float difficultyWidth = 0.5f * 0.9f;

        /**
         * Screen height over width. The world spans x from -1 to 1 and y from -aspectRatio to
         * aspectRatio, so a 1080 x 1920 screen gives y from about -1.78 to 1.78.
         */
        public float aspectRatio = 1.0f;

        public final float[] modelMatrix = new float[16];
        /**
         * Scratch matrix, rebuilt from projectionMatrix for every draw so that translations never
         * pile up between sprites.
         */
        public final float[] mvpMatrix = new float[16];
        public final float[] projectionMatrix = new float[16];
        /**
         * The program and the locations below are set in onSurfaceCreated and belong to the
         * current GL context.
         */
        public int shaderProgram;
        public int matrixLocation;
        public int colorLocation;
        public int textureUnitLocation;
        public int positionLocation;
        public int texCoordLocation;

        /**
         * 32 texture slots. A sprite keeps its slot index in VertexData.textureSlot, and textureIds maps
         * each slot to its GL texture name.
         */
        public boolean[] textureIdFree = new boolean[32];
        public int[] textureIds = new int[32];

        /**
         * Built in onSurfaceChanged; each holds a 6-vertex quad centred on the origin and is moved
         * into place when drawn.
         */
        public VertexData backgroundSprite;
        public VertexData titleSprite;
        public VertexData levelLabelSprite;
        public VertexData arrowSprite;
        public VertexData startSprite;
        public VertexData statisticsSprite;
        public VertexData difficultySprite;

        public boolean layoutDone = false;
        /**
         * Width of the start and statistics buttons, chosen from the aspect ratio; buttonWidth is
         * the arrow width at 0.4 of it, and buttonHeight is the arrow sprite's height.
         */
        public float buttonScale;
        public float buttonWidth;
        public float buttonHeight;
        /**
         * Each position is an {x, y} centre in world units, null until the first layout, which the
         * hit tests check.
         */
        public float[] titlePos;
        public float[] levelLabelPos;
        public float[] startPos;
        public float[] statisticsPos;
        public float[] leftArrowPos;
        public float[] difficultyPos;
        public float[] rightArrowPos;

        /**
         * Pixel size from the application rather than the surface; every sprite builder treats one
         * world unit as screenWidth / 2 pixels.
         */
        public int screenWidth;
        public int screenHeight;

        public Activity activity;

        /**
         * Current level, 1 to 3 when set by the arrows; it is saved and passed on when start is
         * tapped.
         */
        public int difficulty = 3;

        /**
         * Tints are replaced by the touch handler and read by onDrawFrame, both on the GL thread
         * because touches are queued there.
         */
        public float[] leftArrowTint = Colors.white;
        public float[] rightArrowTint = Colors.white;
        public float[] startTint = Colors.white;
        public float[] statisticsTint = Colors.white;

        public GameRenderer(final Activity activity, final int difficulty)
        {
            this.activity = activity;
            this.difficulty = difficulty;
            // The cast requires the application object to be ThisApp; index 0 of its screenSize is
            // used as the width and index 1 as the height, in pixels.
            final int[] screenSize = ((ThisApp) activity.getApplicationContext()).screenSize;
            screenWidth = screenSize[0];
            screenHeight = screenSize[1];

            aspectRatio = (float) screenHeight / screenWidth;

            // Orthographic projection with x in [-1, 1] and y in [-aspectRatio, aspectRatio], so a
            // world unit covers the same number of pixels on both axes.
            Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -aspectRatio, aspectRatio, -1f, 1f);

            Matrix.setIdentityM(modelMatrix, 0);
        }


        /**
         * The hit box is centred on leftArrowPos, which is where onDrawFrame draws the rotated
         * arrow. It is buttonWidth wide and buttonHeight tall.
         */
        public boolean hitLeftArrow(final float x, final float y)
        {
            // The strict comparisons leave the box edges outside. The null checks stop any tap
            // before the first layout from hitting anything.
            return arrowSprite != null && leftArrowPos != null &&
                    Math.abs(x - leftArrowPos[0]) < buttonWidth / 2 &&
                    Math.abs(y - leftArrowPos[1]) < buttonHeight / 2;
        }


        /**
         * Same box as the left arrow, centred on rightArrowPos, where the unrotated arrow is
         * drawn.
         */
        public boolean hitRightArrow(final float x, final float y)
        {
            return arrowSprite != null && rightArrowPos != null &&
                    Math.abs(x - rightArrowPos[0]) < buttonWidth / 2 &&
                    Math.abs(y - rightArrowPos[1]) < buttonHeight / 2;
        }


        /**
         * Tested against startPos, where the start sprite is drawn. The box is buttonScale wide
         * and buttonScale/2 tall.
         */
        public boolean hitStart(final float x, final float y)
        {
            return startSprite != null && startPos != null &&
                    Math.abs(x - startPos[0]) < buttonScale / 2 &&
                    Math.abs(y - startPos[1]) < buttonScale / 4;
        }


        public boolean hitStatistics(final float x, final float y)
        {
            // Same box size as hitStart, centred on statisticsPos.
            return statisticsSprite != null && statisticsPos != null &&
                    Math.abs(x - statisticsPos[0]) < buttonScale / 2 &&
                    Math.abs(y - statisticsPos[1]) < buttonScale / 4;
        }


        /**
         * Renders text into a black ARGB bitmap and wraps it in a centred quad whose world size
         * follows the bitmap's pixels, shrinking it first to fit maxButtonWidth by
         * maxButtonHeight. The texture upload needs a current GL context, so it is only called
         * from onSurfaceChanged and from runnables queued on the render thread.
         */
        public final VertexData createTextSprite(final String text, final float size, final float maxButtonWidth, final float maxButtonHeight)
        {
            final VertexData sprite = new VertexData();
            int textureId;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false; // no pre-scaling based on pixel density

            Bitmap bitmap = GlHelper.textToBitmap(text, size, 0xff000000, 0, Bitmap.Config.ARGB_8888, screenWidth);

            // resize sprite if larger than maximum button size
            if (bitmap.getWidth() > screenWidth * maxButtonWidth / 2 || bitmap.getHeight() > screenWidth * maxButtonHeight / 2)
            {
                // The larger overflow ratio wins, so both sides fit and the proportions are kept.
                // Example on a 1080 px screen with a 0.975 by 0.25 limit (526.5 by 135 px): a 600
                // by 100 bitmap gives max(1.14, 0.74) = 1.14 and becomes 526 by 87.
                final float maxScale = Math.max(
                        (float) bitmap.getWidth() / (maxButtonWidth * screenWidth / 2),
                        (float) bitmap.getHeight() / (maxButtonHeight * screenWidth / 2));
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        (int) (bitmap.getWidth() / maxScale),
                        (int) (bitmap.getHeight() / maxScale),
                        true);
            }

            // Converts pixels to world units at screenWidth / 2 pixels per unit; a 270 px wide
            // bitmap on a 1080 px screen becomes 0.5 units.
            final float widthF = bitmap.getWidth() * 2.0f / screenWidth;
            final float heightF = bitmap.getHeight() * 2.0f / screenWidth;

            // Two triangles, each vertex given as x, y, u, v. v is 1 at the bottom edge and 0 at
            // the top, so the bitmap's first row appears at the top.
            final float[] squareVertices = {
                    -widthF/2, -heightF/2, 0, 1,
                    widthF/2, -heightF/2, 1, 1,
                    widthF/2, heightF/2, 1, 0,
                    -widthF/2, -heightF/2, 0, 1,
                    widthF/2, heightF/2, 1, 0,
                    -widthF/2, heightF/2, 0, 0};

            // 96 bytes hold the 24 floats: 6 vertices times 4 floats times 4 bytes.
            sprite.buffer = BufferUtil.fillFloatBuffer(
                    ByteBuffer.allocateDirect(96),
                    squareVertices);

            // The layout code reads the quad's width and height back.
            sprite.width = widthF;
            sprite.height = heightF;
            // The slot indexes textureIds, so the GL name from loadTexture is stored under the
            // same index that drawSprite later reads.
            textureId = allocateTextureId();
            sprite.textureSlot = textureId;
            textureIds[textureId] = Textures.loadTexture(bitmap, textureId);
            // The bitmap is not used after loadTexture and is recycled here.
            bitmap.recycle();

            return sprite;
        }


        /**
         * Decodes an image and stretches it over the whole projection, 2 units wide and 2 *
         * aspectRatio tall, whatever the image's own proportions. Closes the stream it is given.
         */
        public final VertexData createBackgroundSprite(final InputStream inputStream) throws IOException
        {
            final VertexData sprite = new VertexData();
            int textureId;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false; // no pre-scaling based on pixel density
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // background fills the whole screen
            final float widthF = 2;
            final float heightF = 2 * aspectRatio;

            final float squareVertices[] = {
                    -widthF/2, -heightF/2, 0, 1,
                    widthF/2, -heightF/2, 1, 1,
                    widthF/2, heightF/2, 1, 0,
                    -widthF/2, -heightF/2, 0, 1,
                    widthF/2, heightF/2, 1, 0,
                    -widthF/2, heightF/2, 0, 0};

            sprite.buffer = BufferUtil.fillFloatBuffer(
                    ByteBuffer.allocateDirect(96),
                    squareVertices);

            textureId = allocateTextureId();
            sprite.textureSlot = textureId;
            textureIds[textureId] = Textures.loadTexture(bitmap, textureId);
            bitmap.recycle();

            return sprite;
        }


        /**
         * Decodes a button image and fits it to the given world width, keeping the image's
         * proportions for the height; a 200 by 100 image at width 0.5 gives a quad 0.25 tall.
         * Closes the stream it is given.
         */
        public final VertexData createButtonSprite(final InputStream inputStream, final float buttonWidth) throws IOException
        {
            final VertexData sprite = new VertexData();
            int textureId;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false; // no pre-scaling based on pixel density
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            final float widthF = buttonWidth;
            final float heightF = bitmap.getHeight() * widthF / bitmap.getWidth();

            final float squareVertices[] = {
                    -widthF/2, -heightF/2, 0, 1,
                    widthF/2, -heightF/2, 1, 1,
                    widthF/2, heightF/2, 1, 0,
                    -widthF/2, -heightF/2, 0, 1,
                    widthF/2, heightF/2, 1, 0,
                    -widthF/2, heightF/2, 0, 0};

            sprite.buffer = BufferUtil.fillFloatBuffer(
                    ByteBuffer.allocateDirect(96),
                    squareVertices);

            // Layout reads these back; buttonHeight is taken from the arrow sprite's height.
            sprite.width = widthF;
            sprite.height = heightF;

            textureId = allocateTextureId();
            sprite.textureSlot = textureId;
            textureIds[textureId] = Textures.loadTexture(bitmap, textureId);
            bitmap.recycle();

            return sprite;
        }


        /**
         * Returns the lowest free slot and marks it used. Every slot is marked free at the start
         * of each layout, so when every load succeeds the seven sprites there take slots 0 to 6 in
         * creation order, and the level sprite has slot 3.
         */
        public final int allocateTextureId()
        {
            for (int i = 0; i < textureIdFree.length; i++)
            {
                if (textureIdFree[i])
                {
                    textureIdFree[i] = false;
                    return i;
                }
            }

            return -1;
        }


        /**
         * Title bar spanning the full screen width. It is titleHeight world units tall, so
         * titleHeight must already be set by the layout. With buttonScale 0.5 on a 1080 px
         * screen that is 108 px.
         */
        public final VertexData createTitleSprite()
        {
            final VertexData sprite = new VertexData();
            int textureId;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false; // no pre-scaling based on pixel density

            // White text at size 20, later drawn centred onto a dark bar whose pixel height is
            // titleHeight * screenWidth / 2.
            Bitmap textBitmap = GlHelper.textToBitmap("Game Settings", 20f, 0xffffffff, 0, Bitmap.Config.ARGB_8888, screenWidth);

            // full-width title bar bitmap
            final Bitmap titleBitmap = Bitmap.createBitmap(screenWidth, (int) (screenWidth * titleHeight / 2), textBitmap.getConfig());
            final Canvas titleCanvas = new Canvas(titleBitmap);
            final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // paint the title bar background colour
            titleCanvas.drawColor(0xff495252);

            // center text bitmap over title bitmap
            final int x1 = titleBitmap.getWidth() / 2 - textBitmap.getWidth() / 2;
            final int y1 = titleBitmap.getHeight() / 2 - textBitmap.getHeight() / 2;
            final int x2 = titleBitmap.getWidth() / 2 + textBitmap.getWidth() / 2;
            final int y2 = titleBitmap.getHeight() / 2 + textBitmap.getHeight() / 2;
            // A null source rectangle draws the whole text bitmap into dstRect.
            final Rect srcRect = null;
            final Rect dstRect = new Rect(x1, y1, x2, y2);
            titleCanvas.drawBitmap(textBitmap, srcRect, dstRect, paint);

            final float widthF = 2.0f;
            // Back to world units; the (int) truncation of the bar's pixel height keeps this at or
            // just below titleHeight.
            final float heightF = titleBitmap.getHeight() * 2.0f / screenWidth;

            // x runs from -1 to 1, the full width of the projection, whatever the bitmap's pixel
            // width.
            final float squareVertices[] = {
                    -1, -heightF/2, 0, 1,
                    1, -heightF/2, 1, 1,
                    1, heightF/2, 1, 0,
                    -1, -heightF/2, 0, 1,
                    1, heightF/2, 1, 0,
                    -1, heightF/2, 0, 0};

            sprite.buffer = BufferUtil.fillFloatBuffer(
                    ByteBuffer.allocateDirect(96),
                    squareVertices);

            sprite.width = widthF;
            sprite.height = heightF;

            textureId = allocateTextureId();
            sprite.textureSlot = textureId;
            // The bar bitmap, not the text bitmap, becomes the texture.
            textureIds[textureId] = Textures.loadTexture(titleBitmap, textureId);
            textBitmap.recycle();

            return sprite;
        }


        /**
         * Draws one quad translated to (x, y), and the fragment shader multiplies each texel by
         * color. Relies on onSurfaceCreated having set the program and locations in the current
         * context.
         */
        public final void drawSprite(final VertexData sprite, final float[] color, final float x, final float y)
        {
            final FloatBuffer buffer = sprite.buffer;
            final int textureUnit = sprite.textureSlot;

            GLES20.glUseProgram(shaderProgram);
            // Writes projection times translation into mvpMatrix, so the quad's centre lands at
            // (x, y) in world units.
            Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, x, y, 0);

            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
            GlHelper.bindTextureVertices(buffer, positionLocation, texCoordLocation);
            Textures.bindTextureUnit(textureUnitLocation, textureIds, textureUnit);
            GLES20.glUniform4fv(colorLocation, 1, color, 0);

            // 6 vertices, the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }


        /**
         * Reads the positions and sprites built in onSurfaceChanged; GLSurfaceView calls
         * onSurfaceChanged after onSurfaceCreated and before the first frame is drawn.
         */
        @Override
        public void onDrawFrame(GL10 unused)
        {
            // clear the colour buffer
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // draw everything
            drawSprite(backgroundSprite, Colors.white, 0, 0);
            // Draw order is back to front: with blending on and depth testing off, later sprites
            // cover earlier ones.
            drawSprite(titleSprite, Colors.white, titlePos[0], titlePos[1]);
            drawSprite(levelLabelSprite, Colors.white, levelLabelPos[0], levelLabelPos[1]);
            drawSprite(difficultySprite, Colors.white, difficultyPos[0], difficultyPos[1]);
            // we need a rotated arrow so draw arrow manually
            final float x = leftArrowPos[0];
            final float y = leftArrowPos[1];
            final FloatBuffer buffer = arrowSprite.buffer;
            final int textureUnit = arrowSprite.textureSlot;

            GLES20.glUseProgram(shaderProgram);
            Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, x, y, 0);
            // Rotating after the translation turns the quad 180 degrees about its own centre, so
            // it points the opposite way from the right arrow; the hit box is symmetric and needs
            // no change.
            Matrix.rotateM(mvpMatrix, 0, 180, 0f, 0f, 1f);

            // Pass in the combined matrix.
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
            GlHelper.bindTextureVertices(buffer, positionLocation, texCoordLocation);
            Textures.bindTextureUnit(textureUnitLocation, textureIds, textureUnit);
            GLES20.glUniform4fv(colorLocation, 1, leftArrowTint, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            // hitLeftArrow greys leftArrowTint (the rotated arrow), hitRightArrow greys
            // rightArrowTint, and hitStart greys startTint.
            drawSprite(arrowSprite, rightArrowTint, rightArrowPos[0], rightArrowPos[1]);
            drawSprite(startSprite, startTint, startPos[0], startPos[1]);
            drawSprite(statisticsSprite, statisticsTint, statisticsPos[0], statisticsPos[1]);
        }


        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height)
        {
            GLES20.glViewport(0, 0, width, height);

            // Sprites and layout are built once per GL context. Later size changes only update the
            // viewport.
            if (!layoutDone)
            {
                // button size depends on the screen aspect ratio
                if (aspectRatio <= 1.0f) buttonScale = 0.5f;
                else if (aspectRatio > 2.0f) buttonScale = 0.65f;
                else buttonScale = 0.35f + 0.15f * aspectRatio;
                // The three cases meet where they join: aspect 1 gives 0.5 and aspect 2 gives 0.65
                // in both neighbouring branches. A 1080 x 1920 screen (aspect 1.78) gets 0.35 +
                // 0.15 * 1.78 = 0.617.
                buttonWidth = 0.4f * buttonScale;
                titleHeight = 0.4f * buttonScale;

                // With buttonScale 0.5, buttonWidth is 0.2. That gives levelLabelWidth 0.975,
                // levelRowHeight 0.25, titleGap and rowGap 0.125, and statsGap 0.0625.
                levelLabelWidth = 1.875f - 2 * buttonWidth - 0.5f;
                levelRowHeight = 0.05f + buttonWidth;
                titleGap = levelRowHeight * 0.5f;
                rowGap = levelRowHeight * 0.5f;
                statsGap = levelRowHeight * 0.25f;

                // Every slot is marked free before the sprites are rebuilt, so a fresh layout
                // starts again at slot 0.
                for (int i = 0; i < textureIdFree.length; i++)
                {
                    textureIdFree[i] = true;
                }

                final AssetManager assetManager = activity.getAssets();
                try
                {
                    // Each builder closes the stream it is handed.
                    backgroundSprite = createBackgroundSprite(assetManager.open("common/wooden-background.jpg"));

                    // Needs titleHeight from above. The text sprites below need levelLabelWidth
                    // and levelRowHeight.
                    titleSprite = createTitleSprite();

                    // The label and the level name share text size 23; each is shrunk only if it
                    // overflows its box.
                    levelLabelSprite = createTextSprite("Level:", 23, levelLabelWidth, levelRowHeight);

                    difficultySprite = createTextSprite(difficultyName(difficulty), 23, difficultyWidth, levelRowHeight);

                    // Arrows are buttonWidth wide; start and statistics are buttonScale wide.
                    arrowSprite = createButtonSprite(assetManager.open("common/arrow-button.png"), buttonWidth);
                    startSprite = createButtonSprite(assetManager.open("common/start-button.png"), buttonScale);
                    statisticsSprite = createButtonSprite(assetManager.open("common/statistics-button.png"), buttonScale);
                }
                catch (final IOException ignored)
                {
                }
                buttonHeight = arrowSprite.height; // button height is taken from the arrow sprite

                // Puts the title's top edge at the top of the screen, y = aspectRatio; with aspect
                // 1 and a 0.2 tall bar its centre is at 0.9.
                titlePos = new float[] {
                        0,
                        aspectRatio - titleSprite.height / 2};
                // Puts the label's left edge at x = -0.95. It sits titleGap below the title,
                // centred in the level row.
                levelLabelPos = new float[] {
                        levelLabelSprite.width / 2 + -0.95f,
                        aspectRatio - titleSprite.height - titleGap - levelRowHeight / 2 };
                // The right arrow ends at x = 0.95, mirroring the label's left margin. For any
                // buttonWidth this leaves a 0.5-unit gap between the arrows, with difficultyPos at
                // its middle; with buttonWidth 0.2 the arrow centres are 0.15 and 0.85.
                leftArrowPos = new float[] {
                        0.95f - 3 * buttonWidth / 2 - 0.5f,
                        levelLabelPos[1]};

                // Centre of the difficulty text, 0.5 when buttonWidth is 0.2.
                difficultyPos = new float[]{0.95f - buttonWidth - 0.25f, levelLabelPos[1]};
                rightArrowPos = new float[]{0.95f - buttonWidth / 2, levelLabelPos[1]};

                // Start's top edge sits rowGap below the level row, counting the button as
                // buttonScale/2 tall. With aspect 1 and buttonScale 0.5 the level row is at 0.55
                // and start at 0.175.
                startPos = new float[]{0, levelLabelPos[1] - levelRowHeight / 2 - rowGap - buttonScale / 4};
                // One button height plus statsGap lower: 0.175 - 0.25 - 0.0625 = -0.1375 in the
                // same example.
                statisticsPos = new float[] { 0, startPos[1] - buttonScale / 2 - statsGap };

                layoutDone = true;
            }
        }


        /**
         * Runs on the render thread when a context is created, before onSurfaceChanged; it sets
         * the GL state and builds the shader that the drawing and sprite code depend on.
         */
        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config)
        {
            // A new context has lost the textures, so the next onSurfaceChanged loads them again.
            layoutDone = false;
            // clear colour is transparent black
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

            // flat sprites need no face culling or depth testing
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Enable transparent alpha textures
            GLES20.glEnable(GLES20.GL_BLEND);
            // Standard alpha blending, so transparent text and button pixels show the sprites
            // beneath.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // create shader program for textured, colour-tinted sprites
            final String vertexShader =
                    "uniform mat4 u_Matrix;\n" +
                            "\n" +
                            "attribute vec4 a_Position;  \n" +
                            "attribute vec2 a_TextureCoordinates;\n" +
                            "\n" +
                            "varying vec2 v_TextureCoordinates;\n" +
                            "\n" +
                            "void main()                    \n" +
                            "{                            \n" +
                            "    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n" +
                            "    gl_Position = u_Matrix * a_Position;    \n" +
                            "}";

            // Each output pixel is the texel times u_Color, which is how the touch handler's tints
            // become visible.
            final String fragmentShader =
                    "precision mediump float; \n" +
                            "      \t \t\t\t\t\n" +
                            "uniform sampler2D u_TextureUnit;\n" +
                            "uniform vec4 u_Color;\n" +
                            "\n" +
                            "varying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n" +
                            "  \n" +
                            "void main() {\n" +
                            "    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n" +
                            "}";

            // Locations are looked up by the names in the shader sources, so renaming a uniform or
            // attribute there must be matched here.
            shaderProgram = GlHelper.buildProgram(vertexShader, fragmentShader);
            matrixLocation = GLES20.glGetUniformLocation(shaderProgram, "u_Matrix");
            colorLocation = GLES20.glGetUniformLocation(shaderProgram, "u_Color");

            textureUnitLocation = GLES20.glGetUniformLocation(shaderProgram, "u_TextureUnit");
            positionLocation = GLES20.glGetAttribLocation(shaderProgram, "a_Position");
            texCoordLocation = GLES20.glGetAttribLocation(shaderProgram, "a_TextureCoordinates");
        }
    }


    /**
     * Inner, non-static class: it uses surfaceView, renderer and resumed, and calls activity
     * methods such as startActivity and finish.
     */
    public class TouchHandler implements View.OnTouchListener
    {
        /**
         * Id of the pointer from the last ACTION_DOWN; -1 before any touch.
         */
        public int pointerId = -1;

        @Override
        public boolean onTouch(final View view, final MotionEvent event)
        {
            if (event != null)
            {

                final int actionIndex = event.getActionIndex();
                // Maps surface pixels into the projection's world units: x from -1 to 1, y flipped
                // so up is positive and scaled to plus or minus aspectRatio. On a 1080 x 2160
                // surface a tap at (540, 540) gives (0, 1).
                final float normalizedX = event.getX(actionIndex) / surfaceView.getWidth() * 2f - 1f;
                final float normalizedY = -(event.getY(actionIndex) / surfaceView.getHeight() * 2f - 1f)
                        * renderer.aspectRatio;

                final int action = event.getActionMasked();

                // remember the pointer that went down
                if (action == MotionEvent.ACTION_DOWN)
                {
                    pointerId = event.getPointerId(event.getActionIndex());
                }

                // only events of the remembered pointer are handled
                final boolean pointerMatch = event.getPointerId(event.getActionIndex()) == pointerId;

                if (pointerMatch)
                {
                    // The hit tests, tints and sprite rebuilds run on the render thread, where the
                    // GL context is current and onDrawFrame reads the same fields; normalizedX,
                    // normalizedY and action are captured as finals.
                    surfaceView.queueEvent(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (resumed)
                            {
                                switch (action)
                                {

                                    case MotionEvent.ACTION_DOWN:
                                    case MotionEvent.ACTION_POINTER_DOWN:
                                    case MotionEvent.ACTION_MOVE:
                                        // Every tint is reset first and the else-if chain greys at
                                        // most one button, so moving off a button clears its
                                        // highlight.
                                        renderer.leftArrowTint = Colors.white;
                                        renderer.rightArrowTint = Colors.white;
                                        renderer.startTint = Colors.white;
                                        renderer.statisticsTint = Colors.white;
                                        if (renderer.hitLeftArrow(normalizedX, normalizedY))
                                        {
                                            renderer.leftArrowTint = Colors.gray;
                                        }
                                        else if (renderer.hitRightArrow(normalizedX, normalizedY))
                                        {
                                            renderer.rightArrowTint = Colors.gray;
                                        }
                                        else if (renderer.hitStart(normalizedX, normalizedY))
                                        {
                                            renderer.startTint = Colors.gray;
                                        }
                                        else if (renderer.hitStatistics(normalizedX, normalizedY))
                                        {
                                            renderer.statisticsTint = Colors.gray;
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_POINTER_UP:
                                        // Release clears every highlight and then acts on the
                                        // button under the finger; lifting elsewhere does nothing.
                                        renderer.leftArrowTint = Colors.white;
                                        renderer.rightArrowTint = Colors.white;
                                        renderer.startTint = Colors.white;
                                        renderer.statisticsTint = Colors.white;

                                        if (renderer.hitLeftArrow(normalizedX, normalizedY))
                                        {
                                            // Steps down one level: 3 becomes 2, 2 becomes 1, and
                                            // 1 stays.
                                            int difficulty = renderer.difficulty;
                                            switch (difficulty)
                                            {
                                                case 1:
                                                    break;
                                                case 2:
                                                    difficulty = 1;
                                                    break;
                                                case 3:
                                                    difficulty = 2;
                                                    break;
                                            }
                                            // At level 1 nothing changes and no new sprite is
                                            // built.
                                            if (renderer.difficulty != 1)
                                            {
                                                renderer.difficulty = difficulty;
                                                // The old level sprite's slot is marked free before
                                                // the new one is built; after a normal layout it is
                                                // the lowest free slot, so allocateTextureId hands
                                                // it back.
                                                if (renderer.difficultySprite != null)
                                                    renderer.textureIdFree[renderer.difficultySprite.textureSlot] = true;
                                                renderer.difficultySprite = renderer.createTextSprite(
                                                        difficultyName(renderer.difficulty),
                                                        23,
                                                        GameRenderer.difficultyWidth,
                                                        GameRenderer.levelRowHeight);
                                            }
                                        } else if (renderer.hitRightArrow(normalizedX, normalizedY))
                                        {
                                            // Mirror of the left arrow: 1 becomes 2, 2 becomes 3,
                                            // and 3 stays with nothing rebuilt.
                                            int difficulty = renderer.difficulty;
                                            switch (difficulty)
                                            {
                                                case 1:
                                                    difficulty = 2;
                                                    break;
                                                case 2:
                                                    difficulty = 3;
                                                    break;
                                                case 3:
                                                    break;
                                            }
                                            if (renderer.difficulty != 3)
                                            {
                                                renderer.difficulty = difficulty;
                                                if (renderer.difficultySprite != null)
                                                 renderer.textureIdFree[renderer.difficultySprite.textureSlot] = true;
                                                renderer.difficultySprite = renderer.createTextSprite(
                                                        difficultyName(renderer.difficulty),
                                                        23,
                                                        GameRenderer.difficultyWidth,
                                                        GameRenderer.levelRowHeight);
                                            }
                                        }
                                        else if (renderer.hitStart(normalizedX, normalizedY))
                                        {
                                            // Set first so that taps still queued behind this one
                                            // are ignored while the next activity starts.
                                            resumed = false;

                                            final SharedPreferences sharedPref =  getSharedPreferences(
                                                    "sharedPreferences_hearts",
                                                    MODE_PRIVATE);
                                            final SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                            sharedPrefEditor.putInt("sharedPreferences_hearts_level", renderer.difficulty);
                                            // commit writes the level synchronously before the
                                            // next activity is launched; onCreate reads the same
                                            // key the next time this screen opens.
                                            sharedPrefEditor.commit();

                                            // The level also travels as the difficultyLevel extra;
                                            // finish removes this screen so it does not stay
                                            // behind the game.
                                            final Intent intent = new Intent(HeartsGameActivity.this, SinglePlayerGameActivity.class);
                                            intent.putExtra("difficultyLevel", renderer.difficulty);
                                            startActivity(intent);
                                            finish();
                                        } else if (renderer.hitStatistics(normalizedX, normalizedY))
                                        {
                                            // This activity is not finished, so returning from
                                            // statistics calls onResume, which sets resumed again.
                                            resumed = false;
                                            final Intent intent = new Intent(HeartsGameActivity.this, GameActivity.class);
                                            startActivity(intent);
                                        }
                                }

                            }
                        }
                    });

                    // Consuming ACTION_DOWN is what keeps the later events of the gesture coming
                    // to this listener.
                    return true;
                }
                // Events from other pointers are consumed too, with no action taken.
                return true;
            }
            return false;
        }
    }
}
