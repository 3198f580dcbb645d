/*
 * Main menu drawn with OpenGL ES 2.0. onCreate starts a consent information update, puts a
 * GLSurfaceView driven by a GameRenderer into the layout, and attaches a GameTouchListener to it.
 * The renderer builds its shaders in onSurfaceCreated, loads and lays out a background and three
 * button sprites in onSurfaceChanged, and draws them every frame. Touches are converted to
 * renderer coordinates on the UI thread and handled on the GL thread. There they change button
 * tints and, on release over a button, start the single-player, name-settings or ads-privacy
 * activity. The static renderReady flag gates that handling: onSurfaceChanged sets it, a button
 * launch clears it, and onResume sets it again through pendingReturn.
 */
package com.altelix.bhearts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import engine.graphics.gl.GlHelper;

import app.dialog.ConsentEmptyCallback;
import app.dialog.ConsentShowCallback;
import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;

import c.c.b.a.h.e.a1;
import c.c.b.a.h.e.a2;
import c.c.b.a.h.e.d2;
import c.c.b.a.h.e.w1;
import com.google.android.ump.ConsentRequestParameters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainMenuActivity extends AppCompatActivity {
    public GLSurfaceView glView;
    public FrameLayout container;
    public GameRenderer renderer;
    public GameTouchListener touchListener;
    /**
     * Set when a button has launched another activity, so that the next onResume knows to set
     * renderReady again.
     */
    public boolean pendingReturn = false;
    /**
     * Static and shared between threads. The GL thread writes it in onSurfaceChanged and in the
     * touch handler, and the UI thread writes it in onResume. While it is false, queued touches
     * are ignored.
     */
    public static boolean renderReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Request a consent information update
        ConsentRequestParameters.Builder requestBuilder = new ConsentRequestParameters.Builder();
        ConsentRequestParameters requestParams = new ConsentRequestParameters(requestBuilder, null);

        w1 consentInfo = a1.a(this).b();
        // Success and failure listeners are created here. They are passed, along with this
        // activity and the request parameters, into the object given to
        // updateProvider.c_4.execute.
        ConsentShowCallback successListener = new ConsentShowCallback(consentInfo, this);
        ConsentEmptyCallback failureListener = new ConsentEmptyCallback();
        a2 updateProvider = consentInfo.b;
        updateProvider.c_4.execute(new d2(updateProvider, this, requestParams, successListener, failureListener));

        container = (FrameLayout) findViewById(R.id.gameFrameLayout);

        glView = new GLSurfaceView(this);
        glView.setEGLContextClientVersion(2); // Select OpenGL version
        renderer = new GameRenderer(this);
        // setRenderer starts GLSurfaceView's own rendering thread, where every renderer callback
        // then runs, so the client version above has to be set before this call.
        glView.setRenderer(renderer);
        // Textures load once per GL context, guarded by layoutDone, so the renderer depends on this
        // context surviving pauses.
        glView.setPreserveEGLContextOnPause(true);
        // Views from the inflated layout are removed first, so the GL surface is the frame's only
        // child and fills it.
        container.removeAllViews();
        container.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        touchListener = new GameTouchListener();
        // The listener reads glView and renderer, so it is attached only after both exist.
        glView.setOnTouchListener(touchListener);

        ThisApp appContext = (ThisApp)getApplicationContext();
        // windowSize receives a copy of the two screenSize values, and the two arrays stay
        // separate.
        appContext.setWindowSize(appContext.screenSize);
    }

    @Override
    public void onPause(){
        if(glView!=null) {
            // Pausing the GL view stops its rendering thread while the activity is in the
            // background. onResume restarts it.
            glView.onPause();
        }
        super.onPause();
        
    }

    public class GameTouchListener implements View.OnTouchListener{
        /**
         * Id of the pointer that began the current gesture; -1 until the first ACTION_DOWN
         * arrives.
         */
        public int activePointerId = -1;
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (event == null) return false;

            // The position comes from the pointer that triggered the event. For ACTION_MOVE the
            // action index is 0, so the first pointer's position is used.
            int index = event.getActionIndex();
            final float x0 = event.getX(index);
            final float y0 = event.getY(index);

            // Remember the pointer that started the gesture
            final int actionMasked = event.getActionMasked();
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN: {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    break;
                }
            }

            // Only handle events with correct point active
            if(event.getPointerId(event.getActionIndex()) != activePointerId)
            {
                // Events from any other finger are still reported as consumed but change nothing,
                // so a second finger cannot press or release buttons.
                return true;
            }

            // In OpenGL, coordinates are always from -1 to 1
            final float x = (x0 / glView.getWidth()) * 2 - 1;
            final float y = -((y0 / glView.getHeight()) * 2 - 1) * renderer.aspectRatio;
            // Handling is queued to the GL thread so tints are written on the same thread that
            // reads them in onDrawFrame, and hit tests see the layout built there. x, y and
            // actionMasked are captured as finals for that later run.
            glView.queueEvent(new Runnable() {// run on the GL thread
                @Override
                public void run() {
                    // Touches are dropped until onSurfaceChanged has finished the layout. They are
                    // also dropped after a button has launched another activity, until onResume
                    // re-enables them.
                    if(!renderReady)
                        return;
                    switch (actionMasked) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_MOVE: {
                            // While the finger is down or moving, the button under it turns gray
                            // and the other two white. The checks run single, multi, menu, so the
                            // first match wins if areas overlap.
                            if(renderer.isTouchingSingleButton(x, y)){
                                renderer.singleButtonTint = Colors.gray;
                                renderer.multiButtonTint = Colors.white;
                                renderer.menuButtonTint = Colors.white;
                            }
                            else if(renderer.isTouchingMultiButton(x, y)){
                                renderer.singleButtonTint = Colors.white;
                                renderer.multiButtonTint = Colors.gray;
                                renderer.menuButtonTint = Colors.white;
                            }
                            else if(renderer.isTouchingMenuButton(x, y)){
                                renderer.singleButtonTint = Colors.white;
                                renderer.multiButtonTint = Colors.white;
                                renderer.menuButtonTint = Colors.gray;
                            }
                            else
                            {// Clear
                                renderer.singleButtonTint = Colors.white;
                                renderer.multiButtonTint = Colors.white;
                                renderer.menuButtonTint = Colors.white;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                        {
                            // On release all tints return to white before the hit test, so nothing
                            // stays highlighted when the user comes back.
                            renderer.singleButtonTint = Colors.white;
                            renderer.multiButtonTint = Colors.white;
                            renderer.menuButtonTint = Colors.white;
                            if(renderer.isTouchingSingleButton(x, y)){
                                // renderReady is cleared before the launch so touches still queued
                                // are ignored while the next activity opens. pendingReturn lets
                                // onResume restore it; the other two buttons follow the same
                                // order.
                                renderReady = false;
                                pendingReturn = true;
                                Intent intent =
                                        new Intent(MainMenuActivity.this, HeartsGameActivity.class);
                                MainMenuActivity.this.startActivity(intent);
                            }
                            else if(renderer.isTouchingMultiButton(x, y)){
                                renderReady = false;
                                pendingReturn = true;
                                Intent intent =
                                        new Intent(MainMenuActivity.this, NameSettingsActivity.class);
                                MainMenuActivity.this.startActivity(intent);
                            }
                            else if(renderer.isTouchingMenuButton(x, y)){
                                renderReady = false;
                                pendingReturn = true;
                                Intent intent =
                                        new Intent(MainMenuActivity.this, AdsPrivacySettingsActivity.class);
                                MainMenuActivity.this.startActivity(intent);
                            }
                            break;
                        }
                    }
                }
            });
            // Every event is reported as consumed, so the view keeps delivering the rest of the
            // gesture to this listener.
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

        if(glView != null){
            glView.onResume();
            // pendingReturn is true only after a button launched an activity. On the first start,
            // renderReady is set by onSurfaceChanged instead.
            if(pendingReturn) {
                renderReady = true; // Resume Render Process
                pendingReturn = false;
            }
        }
    }

    /**
     * The constructor runs on the UI thread inside onCreate. The GLSurfaceView callbacks and
     * queued touch handlers run on the GL thread, while the touch listener also reads aspectRatio
     * on the UI thread.
     */
    public static class GameRenderer implements GLSurfaceView.Renderer
    {
        public int screenWidth;
        public int screenHeight;
        public float aspectRatio = 1;
        public Activity activity;

        public final float[] projectionMatrix = new float[16];
        /**
         * Scratch matrix that every drawSprite call overwrites with the projection translated to
         * the sprite's position.
         */
        public final float[] modelMatrix = new float[16];
        public final float[] identityMatrix = new float[16];

        public GameRenderer(Activity activity)
        {
            super();
            this.activity = activity;

            // Init screen size
            ThisApp appContext = (ThisApp)activity.getApplicationContext();
            screenWidth = appContext.screenSize[0];
            screenHeight = appContext.screenSize[1];

            // aspectRatio is height over width, for example 1920/1080 ≈ 1.778 in portrait. orthoM
            // then maps x from -1 to 1 and y from -aspectRatio to aspectRatio, so a unit has the
            // same length on both axes when the view fills the screen.
            aspectRatio = (float)screenHeight / (float)screenWidth;
            Matrix.orthoM(projectionMatrix, 0, -1, 1, -aspectRatio, aspectRatio, -1f, 1f);
            Matrix.setIdentityM(identityMatrix, 0);
        }

        /**
         * The program and its uniform and attribute locations are filled in onSurfaceCreated and
         * read by drawSprite on every draw.
         */
        public int program;
        public int colorLocation;
        public int matrixLocation;
        public int textureUnitLocation;
        public int positionLocation;
        public int texCoordLocation;

        public VertexData background;
        /**
         * buttonScale is the full width of the two scaled buttons in GL units and also sizes their
         * hit boxes. Each Pos array holds a sprite's centre as {x, y}.
         */
        public float buttonScale;
        public float[] singleButtonPos;
        public VertexData singleButton;
        public float[] multiButtonPos;
        public VertexData multiButton;
        public float[] menuButtonPos;
        public VertexData menuButton;

        // Textures
        public boolean[] freeTextureSlots = new boolean[32];
        /**
         * A slot is true in freeTextureSlots while free. Java starts the array all false, so
         * allocateTextureSlot finds nothing until onSurfaceChanged frees every slot.
         * textureHandles maps each slot to the handle from Textures.loadTexture.
         */
        public int[] textureHandles = new int[32]; // GL_TEXTURE0~GL_TEXTURE31

        /**
         * Hands out the lowest free slot and marks it used, or returns -1 when all 32 are taken.
         * After the reset in onSurfaceChanged, the four loads receive slots 0, 1, 2 and 3 in
         * order.
         */
        public final int allocateTextureSlot(){
            for(int i=0;i<freeTextureSlots.length;++i)
            {
                if(freeTextureSlots[i]){
                    freeTextureSlots[i] = false;
                    return i;
                }
            }
            return -1;
        }

        /**
         * Set at the end of onSurfaceChanged and cleared in onSurfaceCreated, so assets and layout
         * are built once per GL context.
         */
        public boolean layoutDone = false;
        /**
         * The fragment shader multiplies each texture sample by the tint, and the touch handler
         * swaps the tints between Colors.white and Colors.gray.
         */
        public float[] singleButtonTint = Colors.white;
        public float[] multiButtonTint = Colors.white;
        public float[] menuButtonTint = Colors.white;

        /**
         * Half the side of the square menu button, whose quad spans 0.2 units each way.
         */
        static final float FIXED_BUTTON_SIZE=0.1f;

        /**
         * The hit box reaches buttonScale/2 to each side and buttonScale/4 up and down. It matches
         * the drawn quad exactly when the image is twice as wide as tall. Example: with
         * buttonScale 0.6 the centre is (0, 0.18), and a touch at (0.25, 0.3) hits because 0.25 <
         * 0.3 and |0.3 - 0.18| = 0.12 < 0.15. It returns false until the sprite and its position
         * exist.
         */
        public boolean isTouchingSingleButton(float x, float y){
            return singleButton!=null && singleButtonPos!=null
                    && Math.abs(x-singleButtonPos[0]) < buttonScale/2
                    && Math.abs(y-singleButtonPos[1]) < buttonScale/4;
        }

        /**
         * Same box as the single-player button, measured around multiButtonPos.
         */
        public boolean isTouchingMultiButton(float x, float y){
            return multiButton!=null && multiButtonPos!=null
                    && Math.abs(x-multiButtonPos[0]) < buttonScale/2
                    && Math.abs(y-multiButtonPos[1]) < buttonScale/4;
        }

        /**
         * Square box with half-side FIXED_BUTTON_SIZE, the same extent as the quad built in
         * loadFixedButton.
         */
        public boolean isTouchingMenuButton(float x, float y){
            return menuButton!=null && menuButtonPos!=null
                    && Math.abs(x-menuButtonPos[0]) < FIXED_BUTTON_SIZE
                    && Math.abs(y-menuButtonPos[1]) < FIXED_BUTTON_SIZE;
        }

        @Override
        public void onDrawFrame(GL10 glUnused) {
            // Sprites are drawn back to front: the background first, then the buttons blended over
            // it. The Pos arrays must already be set; onSurfaceChanged sets them, and
            // GLSurfaceView calls it before the first frame.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            drawSprite(background, Colors.white, 0, 0);
            drawSprite(singleButton, singleButtonTint, singleButtonPos[0], singleButtonPos[1]);
            drawSprite(multiButton, multiButtonTint, multiButtonPos[0], multiButtonPos[1]);
            drawSprite(menuButton, menuButtonTint, menuButtonPos[0], menuButtonPos[1]);
        }

        @Override
        public void onSurfaceChanged(GL10 glUnused, int width, int height) {
            // Set the OpenGL viewport to the same size as the surface.
            GLES20.glViewport(0, 0, width, height);
            // The viewport follows every size change, but assets and layout are built only once per
            // GL context, from the aspectRatio computed in the constructor.
            if(layoutDone) return;

            // buttonScale grows with aspectRatio: 0.6 up to 1, 0.8 above 2, and 0.4 +
            // 0.2*aspectRatio in between. The middle formula meets both ends, giving 0.6 at 1 and
            // 0.8 at 2, and about 0.756 at 1.778.
            if(aspectRatio<=1){
                buttonScale = 0.6f;
            }
            else if(aspectRatio>2){
                buttonScale = 0.8f;
            }
            else{
                buttonScale = 0.4f+0.2f*aspectRatio;
            }

            // Init texture slots
            for(int i=0;i<freeTextureSlots.length;++i)
            {
                freeTextureSlots[i] = true;
            }
            AssetManager assets = activity.getAssets();
            // Slots were all freed just above, so each new context reuses slots 0 to 3 rather than
            // running out. Loading in this order gives the background, single, multi and menu
            // sprites slots 0, 1, 2 and 3.
            try {
                background = loadBackground(assets.open("common/wooden-background.jpg"));
                singleButton = loadScaledButton(assets.open("common/single-player-button.png"), buttonScale);
                multiButton = loadScaledButton(assets.open("common/multi-player-button.png"), buttonScale);
                menuButton = loadFixedButton(assets.open("common/menu-button.png"));
            }
            catch (IOException e){

            }

            // The two scaled buttons sit on the vertical centre line, 0.6*buttonScale apart. With
            // buttonScale 0.756 their centres fall at y ≈ ±0.227.
            singleButtonPos = new float[] { 0f, buttonScale*0.3f };
            multiButtonPos = new float[] { 0f, -buttonScale*0.3f };
            // A centre of (-0.9, aspectRatio - 0.1) puts the 0.2 square in the top-left corner,
            // spanning x from -1 to -0.8 and touching the top edge.
            menuButtonPos = new float[] { -0.9f, aspectRatio-FIXED_BUTTON_SIZE };
            layoutDone = true;
            // renderReady is set only after the sprites and positions exist, so queued touches
            // never hit-test a half-built layout.
            MainMenuActivity.renderReady = true;
        }
        @Override
        public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
            // A new context has lost the textures, so the next onSurfaceChanged loads them again.
            layoutDone = false;
            // Set the clear color
            GLES20.glClearColor(Colors.mint[0], Colors.mint[1], Colors.mint[2], Colors.mint[3]);

            // Disable reverse face
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            // Disable Z-buffer
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Set Blend Settings
            GLES20.glEnable(GLES20.GL_BLEND);
            // Source-alpha blending lets the transparent texels of the buttons show the background
            // already drawn beneath them.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // Init shaders (Vertex Shader and Fragment Shader, then link into one program)
            // Vertex shader code string
            String vertexShaderStr = ""
                    + "uniform mat4 u_Matrix;\n\n"
                    + "attribute vec4 a_Position;  \n"
                    + "attribute vec2 a_TextureCoordinates;\n\n"
                    + "varying vec2 v_TextureCoordinates;\n\n"
                    + "void main()                    \n"
                    + "{                            \n"
                    + "    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n"
                    + "    gl_Position = u_Matrix * a_Position;    \n"
                    + "}"

            ;

            // Fragment shader code string
            String fragmentShaderStr = ""
                    + "precision mediump float; \n"
                    + "      \t \t\t\t\t\n"
                    + "uniform sampler2D u_TextureUnit;\n"
                    + "uniform vec4 u_Color;\n\n"
                    + "varying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n"
                    + "  \n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n"
                    + "}"
                    ;

            // The names looked up below must match the shader strings above, or the lookups return
            // -1. The fragment shader's product of texture sample and u_Color is what lets a tint
            // darken a button.
            program = GlHelper.buildProgram(vertexShaderStr, fragmentShaderStr);
            matrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
            colorLocation = GLES20.glGetUniformLocation(program, "u_Color");
            textureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
            positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
            texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        }

        /**
         * Builds a quad that fills the whole projected area, x from -1 to 1 and y from
         * -aspectRatio to aspectRatio. Each of its six vertices is X, Y, TX, TY, with texture v
         * running from 0 at the top edge to 1 at the bottom.
         */
        public final VertexData loadBackground(InputStream bitmapStream) throws IOException
        {
            final VertexData vertexData = new VertexData();
            // Read in the resource
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;   // No pre-scaling
            // Read in the resource
            final Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
            // The stream is closed here after decoding, so callers pass a freshly opened stream
            // and do not close it themselves.
            bitmapStream.close();

            float[] vertexDataBuffer = new float[] {
                    // X, Y, TX, TY
                    -1f, -aspectRatio, 0f, 1f,
                    1f, -aspectRatio, 1f, 1f,
                    1f, aspectRatio, 1f, 0f,
                    -1f, -aspectRatio, 0f, 1f,
                    1f, aspectRatio, 1f, 0f,
                    -1f, aspectRatio, 0f, 0f
            };

            // 4 bytes per float
            final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexDataBuffer.length * 4);
            // 24 floats need 96 bytes. The buffer is direct and in native byte order, as OpenGL
            // needs for client-side vertex arrays, and position(0) rewinds it after the put.
            FloatBuffer floatBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
            floatBuffer.put(vertexDataBuffer).position(0);
            vertexData.buffer = floatBuffer;

            // drawSprite later reads the texture slot back as the index into
            // textureHandles.
            vertexData.textureSlot = allocateTextureSlot();
            textureHandles[vertexData.textureSlot] = Textures.loadTexture(bitmap, vertexData.textureSlot);
            // The bitmap is recycled once Textures.loadTexture returns, and must not be used
            // afterwards.
            bitmap.recycle();

            return vertexData;
        }

        /**
         * Builds a quad buttonScale wide whose height follows the image's proportions. Example:
         * scale 0.6 with a 400 by 200 image gives half-width 0.3 and half-height 0.3*200/400 =
         * 0.15, a 0.6 by 0.3 quad.
         */
        public final VertexData loadScaledButton(InputStream bitmapStream, float scale) throws IOException
        {
            final VertexData vertexData = new VertexData();
            // Read in the resource
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;   // No pre-scaling
            // Read in the resource
            final Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
            bitmapStream.close();

            // Adjust for Aspect Ratio
            scale *= 0.5f;
            float bottom = -scale * bitmap.getHeight() / bitmap.getWidth();
            float top = scale * bitmap.getHeight() / bitmap.getWidth();

            float[] vertexDataBuffer = new float[] {
                    // X, Y, TX, TY
                    -scale, bottom, 0f, 1f,
                    scale, bottom, 1f, 1f,
                    scale, top, 1f, 0f,
                    -scale, bottom, 0f, 1f,
                    scale, top, 1f, 0f,
                    -scale, top, 0f, 0f
            };

            // 4 bytes per float
            final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexDataBuffer.length * 4);
            FloatBuffer floatBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
            floatBuffer.put(vertexDataBuffer).position(0);
            vertexData.buffer = floatBuffer;

            vertexData.textureSlot = allocateTextureSlot();
            textureHandles[vertexData.textureSlot] = Textures.loadTexture(bitmap, vertexData.textureSlot);
            bitmap.recycle();

            return vertexData;
        }

        /**
         * Builds the 0.2 by 0.2 menu-button quad regardless of the image's size. It records that
         * size in width and height, which the other two loaders leave unset.
         */
        public final VertexData loadFixedButton(InputStream bitmapStream) throws IOException
        {
            final VertexData vertexData = new VertexData();
            // Read in the resource
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;   // No pre-scaling
            // Read in the resource
            final Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
            bitmapStream.close();

            // Generate vertex data
            float[] vertexDataBuffer = new float[] {
                    // X, Y, TX, TY
                    -FIXED_BUTTON_SIZE, -FIXED_BUTTON_SIZE, 0f, 1f,
                    FIXED_BUTTON_SIZE, -FIXED_BUTTON_SIZE, 1f, 1f,
                    FIXED_BUTTON_SIZE, FIXED_BUTTON_SIZE, 1f, 0f,
                    -FIXED_BUTTON_SIZE, -FIXED_BUTTON_SIZE, 0f, 1f,
                    FIXED_BUTTON_SIZE, FIXED_BUTTON_SIZE, 1f, 0f,
                    -FIXED_BUTTON_SIZE, FIXED_BUTTON_SIZE, 0f, 0f
            };

            // 4 bytes per float
            final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexDataBuffer.length * 4);
            FloatBuffer floatBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
            floatBuffer.put(vertexDataBuffer).position(0);
            vertexData.buffer = floatBuffer;

            vertexData.width = 0.2f;
            vertexData.height = 0.2f;
            vertexData.textureSlot = allocateTextureSlot();
            textureHandles[vertexData.textureSlot] = Textures.loadTexture(bitmap, vertexData.textureSlot);
            bitmap.recycle();

            return vertexData;
        }

        /**
         * Draws one six-vertex quad centred at (globalX, globalY) in projected units, tinted by
         * color. translateM writes the projection times a translation into modelMatrix, so the
         * vertices are shifted before projection and projectionMatrix itself stays unchanged.
         */
        public final void drawSprite(VertexData vertexData, float[] color, float globalX, float globalY) {
            // Pass in the position information
            FloatBuffer buffer = vertexData.buffer;
            int textureHandle = vertexData.textureSlot;

            // Tell OpenGL to use this when rendering
            GLES20.glUseProgram(program);

            Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, globalX, globalY, 0);
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, modelMatrix, 0);

            // Bind it to the texture handle we have loaded
            GlHelper.bindTextureVertices(buffer, positionLocation, texCoordLocation);
            Textures.bindTextureUnit(textureUnitLocation, textureHandles, textureHandle);

            // The tint is loaded into u_Color on every draw, so each sprite can carry its own
            // color.
            GLES20.glUniform4fv(colorLocation, 1, color, 0);

            // Draw the two triangles
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
    }
}
