/*
 * Asks the player for a name on a screen that mixes an Android text field with a GL view, where a
 * GL-drawn OK button saves the name and moves on to BluetoothActivity. onCreate sizes the text
 * views from a scale derived from the screen's aspect ratio, fills the field from shared
 * preferences and installs SettingsRenderer and SettingsTouchListener on a new GLSurfaceView. The
 * renderer draws a full-screen background and the button, loading their textures once per GL
 * context. The touch listener converts each touch to the renderer's coordinates and queues the
 * button logic onto the GL thread, where it tints the button and, on a release over it, stores the
 * shortened name and starts the next activity. The layout listener sets the button position from
 * the UI thread, and inputActive keeps the screen from being left twice.
 */
package com.altelix.bhearts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import engine.graphics.gl.GlHelper;

import app.bluetooth.game.CodeCodec;
import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;
import app.ui.InputTextWatcher;

import app.util.BufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NameSettingsActivity extends AppCompatActivity {
    public GLSurfaceView glView;
    public EditText nameEditText;
    public LinearLayout inputLayout;
    public TextView nameTextView;
    public FrameLayout glContainer;
    /**
     * False until onResume, and set false again when a press is accepted, so touch events queued
     * after that point do nothing.
     */
    public boolean inputActive;
    public float uiScale;
    public String username;
    /**
     * Passed unchanged from the launching intent on to BluetoothActivity.
     */
    public int selectedGameIndex;
    public SettingsRenderer renderer;
    public SettingsTouchListener touchListener;

    public NameSettingsActivity() {
        selectedGameIndex = 0;
        inputActive = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Intent intent = getIntent();
        selectedGameIndex = intent.getIntExtra("SELECTED_GAME_INDEX",0);
        inputLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // The OK button sits just below the input layout
        inputLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Converts the layout's pixel height to GL units: the view's width spans 2 units,
                // so pixels × 2 / surfaceWidth, measured down from the top edge at y =
                // aspectRatio. With a 1080 by 2160 screen (aspectRatio 2), layoutHeight 300 and
                // buttonSize 0.65 this gives 2 − 600/1080 − 0.2275 ≈ 1.217. renderer is assigned
                // later in onCreate, before any layout pass can call this.
                renderer.layoutHeight = Math.abs(bottom - top);
                // The width check keeps the division from running with a zero width.
                if (renderer.surfaceWidth > 0)
                    renderer.buttonPosition = new float[] {
                        0.0f,
                        renderer.aspectRatio - (2.0f * renderer.layoutHeight) / renderer.surfaceWidth - 0.35f * renderer.buttonSize
                    };
            }
        } );
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        glContainer = (FrameLayout) findViewById(R.id.frameLayout);
        final int[] screenSize = ((ThisApp)getApplicationContext()).screenSize;
        final int w = screenSize[0];
        final int h = screenSize[1];
        final float aspectRatio = (float)h / (float)w;
        // uiScale is 0.5 up to a square screen, 0.65 beyond 2:1, and a line joining the two in
        // between; an aspect ratio of 1.5 gives 1.5 × 0.15 + 0.35 = 0.575.
        if (aspectRatio <= 1.0f) uiScale = 0.5f;
        else if (aspectRatio > 2.0f) uiScale = 0.65f;
        else {
            uiScale = aspectRatio * 0.15f + 0.35f;
        }
        // Text and spacing scale with screen width: at width 1080 and uiScale 0.575 the font is
        // about 55.9 px, margins are (int)31.05 = 31 and padding is 15.
        final float fontSize = 0.09f * uiScale * (float)w;
        final int margins = (int)(uiScale * (float)w / 20.0f);
        final int padding = margins / 2;
        LinearLayout.LayoutParams nameTextViewParams = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
        nameTextViewParams.setMargins(margins,margins,margins,0);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        nameTextView.setLayoutParams( nameTextViewParams );
        LinearLayout.LayoutParams nameEditTextParams = (LinearLayout.LayoutParams) nameEditText.getLayoutParams();
        nameEditTextParams.setMargins(margins,margins,margins,margins);
        nameEditText.setPadding(padding,padding,padding,padding);
        nameEditText.setBackgroundColor(0x35000000);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        nameEditText.setLayoutParams(nameEditTextParams);
        // The same file and key are written when the button is accepted, so the field starts with
        // the last saved name.
        final SharedPreferences prefs = getSharedPreferences("sharedPreferences_name", MODE_PRIVATE);
        username = prefs.getString("sharedPreferences_name_username", "");
        if (!username.isEmpty()) {
            nameEditText.setText(username);
            // Puts the cursor after the restored text.
            nameEditText.setSelection(username.length());
        }
        nameEditText.addTextChangedListener(new InputTextWatcher(this));
        glView = new GLSurfaceView(this);
        glView.setEGLContextClientVersion(2);
        // The renderer gets the saved name, not the field's current text, and that decides whether
        // the button starts dimmed.
        renderer = new SettingsRenderer(this, prefs.getString("sharedPreferences_name_username", ""), uiScale);
        glView.setRenderer(renderer);
        // Textures load once per GL context (see initialized), so the context is asked to survive
        // pauses.
        glView.setPreserveEGLContextOnPause(true);
        glContainer.removeAllViews();
        glContainer.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        touchListener = new SettingsTouchListener();
        glView.setOnTouchListener(touchListener);
    }

    @Override
    public void onPause() {
        if (glView != null) glView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touches are accepted again on every resume.
        inputActive = true;
        if (glView != null) glView.onResume();
        // Focus is requested on each resume, and the keyboard is forced visible only when the
        // field actually takes focus.
        if (nameEditText.requestFocus()) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Draws on the GL thread in coordinates where x runs from −1 to 1 and y from −aspectRatio to
     * aspectRatio, the range of the projection built in the constructor.
     */
    public static class SettingsRenderer implements GLSurfaceView.Renderer {
        public float[] buttonTint;
        public float[] buttonPosition;
        public float buttonSize;
        public VertexData backgroundTexture;
        public VertexData buttonTexture;
        public final float[] modelMatrix = new float[16];
        public final float[] mvpMatrix = new float[16];
        public final float[] projectionMatrix = new float[16];
        public int program;
        public int mvpLocation;
        public int textureUnitLocation;
        public int colorLocation;
        public int positionLocation;
        public int texCoordLocation;
        /**
         * Taken from the app's screen size, not the GL surface, and used for the projection and
         * the layout-to-GL conversion.
         */
        public int surfaceWidth;
        public int surfaceHeight;
        public int layoutHeight;
        public float aspectRatio;
        /**
         * One flag per slot for 32 texture slots; all are freed when textures load, and
         * findFreeTextureSlot hands them out lowest first.
         */
        public boolean[] textureSlotFree;
        /**
         * GL texture names indexed by slot.
         */
        public int[] textureIds;
        public Activity activity;
        /**
         * True once textures and the button position are set up for the current GL context.
         */
        public boolean initialized;

        public SettingsRenderer(Activity activity, String username, float uiScale) {
            surfaceWidth = 0;
            surfaceHeight = 0;
            aspectRatio = 1.0f;
            textureSlotFree = new boolean[32];
            textureIds = new int[32];
            initialized = false;
            this.activity = activity;
            final int[] screenSize = ((ThisApp)activity.getApplicationContext()).screenSize;
            surfaceWidth = screenSize[0];
            surfaceHeight = screenSize[1];
            aspectRatio = (float)surfaceHeight / (float)surfaceWidth;
            // Width is fixed at 2 units and height at 2 × aspectRatio, so a unit has the same
            // length on both axes.
            Matrix.orthoM(projectionMatrix,0,-1.0f,1.0f,-aspectRatio,aspectRatio,-1.0f,1.0f);
            // The button stays dimmed until a name has been saved
            buttonTint = username == null || username.isEmpty() ? Colors.translucentWhite : Colors.white;
            buttonSize = uiScale;
            Matrix.setIdentityM(modelMatrix, 0);
        }

        /**
         * The hit area is a box buttonSize wide and buttonSize/2 tall around buttonPosition,
         * whatever the bitmap's real height; with buttonSize 0.5 a touch counts when |x − x0| <
         * 0.25 and |y − y0| < 0.125. It stays false until the texture and position exist.
         */
        public boolean isButtonHit(float x, float y) {
            return buttonTexture != null && buttonPosition != null && Math.abs(x - buttonPosition[0]) < (buttonSize / 2.0f) && Math.abs(y - buttonPosition[1]) < (buttonSize / 4.0f);
        }

        public final VertexData loadBackground(InputStream stream) throws IOException {
            final VertexData entry = new VertexData();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the bitmap at its pixel size instead of scaling it for screen
            // density.
            options.inScaled = false;
            final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // Six vertices of x, y, s, t covering the whole view
            final float[] coords = new float[24];
            // The first triangle is bottom-left, bottom-right, top-right, the second bottom-left,
            // top-right, top-left; t is 1 at the bottom because bitmap rows start at the top.
            coords[0] = -1.0f; coords[1] = -aspectRatio; coords[2] = 0.0f; coords[3] = 1.0f;
            coords[4] = 1.0f; coords[5] = -aspectRatio; coords[6] = 1.0f; coords[7] = 1.0f;
            coords[8] = 1.0f; coords[9] = aspectRatio; coords[10] = 1.0f; coords[11] = 0.0f;
            coords[12] = -1.0f; coords[13] = -aspectRatio; coords[14] = 0.0f; coords[15] = 1.0f;
            coords[16] = 1.0f; coords[17] = aspectRatio; coords[18] = 1.0f; coords[19] = 0.0f;
            coords[20] = -1.0f; coords[21] = aspectRatio; coords[22] = 0.0f; coords[23] = 0.0f;
            // 24 floats of 4 bytes each fill a 96-byte direct buffer, which GL can read from
            // native memory.
            entry.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(coords.length * 4), coords);
            int unit = findFreeTextureSlot();
            // The slot index is kept in textureSlot, and drawTexture reads it back as the slot.
            entry.textureSlot = unit;
            textureIds[unit] = Textures.loadTexture(bitmap, unit);
            bitmap.recycle();
            return entry;
        }

        public final VertexData loadButton(InputStream stream, float size) throws IOException {
            final VertexData entry = new VertexData();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            float w = size;
            // Height keeps the bitmap's proportions at the given width: a 400 by 200 image at size
            // 0.65 gives h = 0.325.
            float h = (float)bitmap.getHeight() * w / (float)bitmap.getWidth();
            // Six vertices of x, y, s, t centred on the origin
            final float[] coords = new float[24];
            // drawTexture's translation then puts this centre at buttonPosition.
            coords[0] = -w / 2.0f; coords[1] = -h / 2.0f; coords[2] = 0.0f; coords[3] = 1.0f;
            coords[4] = +w / 2.0f; coords[5] = -h / 2.0f; coords[6] = 1.0f; coords[7] = 1.0f;
            coords[8] = +w / 2.0f; coords[9] = +h / 2.0f; coords[10] = 1.0f; coords[11] = 0.0f;
            coords[12] = -w / 2.0f; coords[13] = -h / 2.0f; coords[14] = 0.0f; coords[15] = 1.0f;
            coords[16] = +w / 2.0f; coords[17] = +h / 2.0f; coords[18] = 1.0f; coords[19] = 0.0f;
            coords[20] = -w / 2.0f; coords[21] = +h / 2.0f; coords[22] = 0.0f; coords[23] = 0.0f;
            entry.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(coords.length * 4), coords);
            int unit = findFreeTextureSlot();
            entry.textureSlot = unit;
            textureIds[unit] = Textures.loadTexture(bitmap, unit);
            bitmap.recycle();
            return entry;
        }

        /**
         * Claims the lowest free slot and marks it taken; returns −1 when all 32 are taken.
         */
        public final int findFreeTextureSlot() {
            for (int i = 0; i < textureSlotFree.length; i++) {
                if (textureSlotFree[i]) {
                    textureSlotFree[i] = false;
                    return i;
                }
            }
            return -1;
        }

        public final void drawTexture(final VertexData entry, final float[] color, final float tx, final float ty) {
            final FloatBuffer vertexData = entry.buffer;
            final int textureId = entry.textureSlot;
            GLES20.glUseProgram(program);
            // mvpMatrix is rebuilt on each call as the projection followed by a translation by
            // (tx, ty), so vertices stay in their own centred coordinates.
            Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, tx, ty, 0.0f);
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
            GlHelper.bindTextureVertices(vertexData, positionLocation, texCoordLocation);
            Textures.bindTextureUnit(textureUnitLocation, textureIds, textureId);
            GLES20.glUniform4fv(colorLocation, 1, color, 0);
            // Six vertices: the two triangles built by the load methods.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Background first, then the button over it, mixed by the alpha blending set in
            // onSurfaceCreated.
            drawTexture(backgroundTexture, Colors.white, 0.0f, 0.0f);
            drawTexture(buttonTexture, buttonTint, buttonPosition[0], buttonPosition[1]);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // The viewport follows every size change, but the textures and slots are set up only
            // once per GL context.
            if (initialized) return;
            // Every slot is freed before loading, since a new context holds none of the old
            // textures.
            for (int i = 0; i < textureSlotFree.length; i++) textureSlotFree[i] = true;
            try {
                final AssetManager assets = activity.getAssets();
                backgroundTexture = loadBackground(assets.open("common/wooden-background.jpg"));
                buttonTexture = loadButton(assets.open("common/ok-button.png"), buttonSize);
            } catch (IOException ignored) { }
            // Uses whatever layoutHeight the layout listener has stored so far; before the layout
            // is measured it is 0, and the listener moves the button once it is.
            buttonPosition = new float[] {
                0.0f,
                aspectRatio - (2.0f * layoutHeight) / surfaceWidth - 0.35f * buttonSize
            };
            initialized = true;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new context has lost the textures, so the next onSurfaceChanged loads them again.
            initialized = false;
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Flat quads drawn in order need no culling or depth test, and source-alpha blending
            // lets the button's transparent parts and its translucent tint show what lies below.
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // The vertex shader applies u_Matrix to each position and passes texture coordinates
            // through; the fragment shader multiplies the texture colour by u_Color, which is how
            // buttonTint dims or greys the button.
            program = GlHelper.buildProgram("uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;  \nattribute vec2 a_TextureCoordinates;\n\nvarying vec2 v_TextureCoordinates;\n\nvoid main()                    \n{                            \n    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n    gl_Position = u_Matrix * a_Position;    \n}",
                    "precision mediump float; \n      \t \t\t\t\t\nuniform sampler2D u_TextureUnit;\nuniform vec4 u_Color;\n\nvarying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n  \nvoid main() {\n    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n}");
            // Locations are looked up again for each new program, since each new context builds
            // its own program.
            mvpLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
            colorLocation = GLES20.glGetUniformLocation(program, "u_Color");
            textureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
            positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
            texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        }

    }

    public class SettingsTouchListener implements View.OnTouchListener {
        /**
         * Pointer id of the gesture's first finger, taken on ACTION_DOWN.
         */
        public int activePointerId;
        public SettingsTouchListener() {
            activePointerId = MotionEvent.INVALID_POINTER_ID;
        }

        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            if (event == null) return false;
            float x, y;
            int pointerIndex = event.getActionIndex();
            // Maps the touch into renderer coordinates: x from −1 at the left edge to 1 at the
            // right, y from aspectRatio at the top to −aspectRatio at the bottom. On a 1080 by
            // 2160 view with aspectRatio 2, a touch at (810, 540) gives x = 0.5 and y = −((0.25 ×
            // 2 − 1) × 2) = 1.0.
            x = event.getX(pointerIndex) / (float) glView.getWidth() * 2.0f - 1.0f;
            y = -((event.getY(pointerIndex) / (float) glView.getHeight() * 2.0f - 1.0f) * renderer.aspectRatio);
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                activePointerId = event.getPointerId(event.getActionIndex());
            }
            // Only the pointer that started the gesture is followed
            if (event.getPointerId(event.getActionIndex()) != activePointerId) return true;
            // The field is read here, on the UI thread, as it stands at this touch.
            final String typedName = nameEditText.getText().toString();
            // Changes to buttonTint run on the GL thread, which reads it in onDrawFrame.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!inputActive) return;
                    // Compared by reference, so only the Colors.translucentWhite array itself
                    // disables the button, not another array with equal values.
                    if (renderer.buttonTint == Colors.translucentWhite) return;
                    // A press or drag over the button greys it, and moving off restores white, so
                    // the player sees whether a release would count.
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            if (renderer.isButtonHit(x, y)) {
                                renderer.buttonTint = Colors.gray;
                            } else {
                                renderer.buttonTint = Colors.white;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Any release restores white; only a release inside the hit box
                            // accepts the name.
                            renderer.buttonTint = Colors.white;
                            if (renderer.isButtonHit(x, y)) {
                                // Cleared first, so further queued events, which run on this same
                                // GL thread, return at the top.
                                inputActive = false;
                                String nickname = typedName.trim();
                                // Shorten the name until its coded form fits
                                String coded = CodeCodec.toBase62(nickname);
                                // One trailing character is dropped per pass and the coded form
                                // rebuilt, until it is no longer than MAX_LENGTH.
                                while (coded.length() > CodeCodec.MAX_LENGTH) {
                                    nickname = nickname.substring(0, nickname.length() - 1);
                                    coded = CodeCodec.toBase62(nickname);
                                }
                                // Trimmed again because cutting can leave a trailing space.
                                nickname = nickname.trim();
                                // Preferences are written only when the name differs from the one
                                // loaded in onCreate, and commit writes them synchronously on this
                                // GL thread.
                                if (username == null || !username.equals(nickname)) {
                                    SharedPreferences.Editor editor = getSharedPreferences("sharedPreferences_name", MODE_PRIVATE).edit();
                                    editor.putString("sharedPreferences_name_username", nickname);
                                    editor.commit();
                                }
                                // The next activity is started from the GL thread with the game
                                // index and the final name, and this screen finishes, so back does
                                // not return to it.
                                Intent intent = new Intent(NameSettingsActivity.this, BluetoothActivity.class);
                                intent.putExtra("SELECTED_GAME_INDEX", selectedGameIndex);
                                intent.putExtra("username", nickname);
                                startActivity(intent);
                                NameSettingsActivity.this.finish();
                            }
                            break;
                    }
                }
            });
            return true;
        }
    }

}
