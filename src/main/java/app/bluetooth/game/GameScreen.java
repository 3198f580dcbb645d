/*
 * Runs the Bluetooth connection screen where a player either hosts a group or searches for one and
 * joins it. The constructor picks a layout from the screen shape, records the usable window size,
 * and installs a GLSurfaceView with a GameRenderer and a TouchHandler. Taps are turned into GL
 * coordinates and then queued onto the GL thread, where they change the renderer's mode flags and
 * sprite lists and call into the BluetoothHost. removePeer, resetSelection and restart are queued
 * the same way, so one thread reads and writes renderer state. The ready flag gates input: every
 * finger lift clears it, and restart, the first layout, or a tap that lands on nothing sets it
 * again.
 */
package app.bluetooth.game;

import static android.opengl.GLES20.*;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;
import app.util.BufferUtil;
import engine.graphics.gl.GlHelper;

import com.altelix.bhearts.R;
import com.altelix.bhearts.ThisApp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns the surface, the renderer and the touch listener, and exposes queued entry points that
 * other code calls to change the lobby state. Its fields are public and read by the inner classes.
 */
public class GameScreen {
    /**
     * Gates touch handling. It stays false until onSurfaceChanged has loaded every asset, and each
     * finger lift sets it false again until some path reopens input.
     */
    public boolean ready = false;
    public Activity activity;
    public GLSurfaceView surface;
    public BluetoothHost bluetooth;
    public GameRenderer renderer;
    public TouchHandler touchHandler;
    public FrameLayout frame;
    public String playerName;
    public Handler mainHandler;

    /**
     * Compared with the game-type character read from a found host's encoded name; a mismatch
     * blocks joining that host.
     */
    public int gameType = -1;
    public int maxPlayers = -1;

    /**
     * Replaces the activity's content view and builds the GL view inside gameFrameLayout. The
     * window size must be stored before the renderer is created, because the GameRenderer
     * constructor reads it.
     */
    public GameScreen(Activity activity, BluetoothHost bluetooth,
               int gameType, String playerName, int maxPlayers) {
        this.activity = activity;
        this.bluetooth = bluetooth;
        this.gameType = gameType;
        this.playerName = playerName;
        this.maxPlayers = maxPlayers;
        // Bound to the main looper, so tasks posted from the GL thread run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

        // screenSize is read with index 0 as the width and index 1 as the height.
        int[] screen = ((ThisApp)activity.getApplicationContext()).screenSize;
        int width = screen[0];
        int height = screen[1];
        // Tall screens, whose height is at least 1.25 times the width, use the full width.
        // Otherwise the frame is narrowed to height/1.25. For example, 1920x1080 fails 1080 >=
        // 2400, so the width becomes 864 and the game area keeps a 1.25 aspect.
        if(height >= width*1.25f) {
            activity.setContentView(R.layout.activity_game);
            frame = activity.findViewById(R.id.gameFrameLayout);
        } else {
            activity.setContentView(R.layout.activity_game2);
            width = (int)(height/1.25f);
            frame = activity.findViewById(R.id.gameFrameLayout);
            frame.getLayoutParams().width = width;
        }
        ((ThisApp)activity.getApplicationContext()).setWindowSize(new int[] {width, height});

        surface = new GLSurfaceView(this.activity);
        // A GLES 2.0 context is required, because all drawing uses GLES20 calls and the two shader
        // programs built in onSurfaceCreated.
        surface.setEGLContextClientVersion(2);

        renderer = new GameRenderer(activity, playerName);
        surface.setRenderer(renderer);
        // Textures are loaded only once, under layoutReady. Keeping the context across pause lets
        // those slot handles remain usable where the device allows it.
        surface.setPreserveEGLContextOnPause(true);

        // Clears the frame so that only the surface added next fills it.
        frame.removeAllViews();
        frame.addView(surface, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        touchHandler = new TouchHandler();
        surface.setOnTouchListener(touchHandler);
    }

    /**
     * Sets only red, green and blue to 1 and leaves alpha at index 3 alone, so an enable or
     * disable state held in alpha survives a visual reset.
     */
    public static void resetColor(float[] color) {
        color[0] = 1;
        color[1] = 1;
        color[2] = 1;
    }

    /**
     * Gives the pressed look by setting red, green and blue to 0.7. Alpha is left as it is, so the
     * hit tests that read alpha are not affected.
     */
    public static void dimColor(float[] color) {
        color[0] = 0.7f;
        color[1] = 0.7f;
        color[2] = 0.7f;
    }

    /**
     * Drops the entry of the given device from joinedPlayers; a device that has no entry yet takes
     * none off. If the adapter is still discoverable and hosting is set, the host pulse resumes;
     * otherwise the create button is re-enabled.
     */
    public void removePeer(final BluetoothDevice device, final boolean hosting) {
        // Queued so the joinedPlayers list changes on the GL thread, the same thread where
        // onDrawFrame iterates over it.
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(bluetooth.bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    if(hosting)
                        renderer.isHosting = true;
                } else {
                    // An alpha of 1 makes isHostHit accept taps on the create button again.
                    renderer.createButton.tint[3] = 1f;
                }
                renderer.isSearching = false;
                renderer.isConnecting = false;
                for(GameRenderer.Sprite sprite : renderer.joinedPlayers) {
                    if(device.equals(sprite.device)) {
                        renderer.freeTexture(sprite.texture);
                        // Removing an element during the for-each loop is only valid because the
                        // loop breaks right away. Without the break, the next iteration would fail
                        // with a concurrent modification.
                        renderer.joinedPlayers.remove(sprite);
                        break;
                    }
                }
                // With no joined players left, there is nobody to start a game with, so the start
                // button is hidden and isStartHit stops accepting taps.
                if(renderer.joinedPlayers.isEmpty())
                    renderer.startButton.visible = false;
            }
        });
    }

    /**
     * Leaves every mode and frees the connected host's slot. It runs on the GL thread.
     */
    public void resetSelection() {
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.isHosting = false;
                renderer.isSearching = false;
                renderer.isConnecting = false;
                // Setting both alphas to 1 re-enables the create and join hit tests, which require
                // alpha above 0.95.
                renderer.createButton.tint[3] = 1f;
                renderer.joinButton.tint[3] = 1f;
                // Frees the host's texture slot before dropping the reference; otherwise that slot
                // would stay marked as used.
                if(renderer.connectedHost != null) {
                    renderer.freeTexture(renderer.connectedHost.texture);
                    renderer.connectedHost = null;
                }      
            }
        });
    }

    /**
     * Queues a full return to the idle lobby on the GL thread. It clears the modes and sprites,
     * restores white tints on all three buttons, and sets ready so touches are accepted again.
     */
    public void restart() {
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.resetState();
                resetColor(renderer.createButton.tint);
                resetColor(renderer.joinButton.tint);
                resetColor(renderer.startButton.tint);
                ready = true;
            }
        });
    }


    /**
     * Draws the connection screen. Every field is read and written on the GL thread, and textures
     * live in 32 numbered slots recorded in VertexData.textureSlot.
     */
    public class GameRenderer implements GLSurfaceView.Renderer {
        /**
         * true means allocSlot may hand the index out. onSurfaceChanged sets every entry to true
         * on first layout, before any texture is loaded.
         */
        public boolean[] slotFree = new boolean[32];
        /**
         * The GL texture handle held by each slot, as returned by Textures.loadTexture. A
         * VertexData refers to its texture only through the slot index.
         */
        public int[] slotTextures = new int[32];

        public VertexData backgroundTexture;
        public VertexData chainTexture;
        public VertexData faceTexture;
        public VertexData youTexture;

        public Sprite createButton;
        public Sprite joinButton;
        public Sprite startButton;

        /**
         * Hosts found while searching, each placed at one of the five hostPositions and tagged
         * with that index in Sprite.slot.
         */
        public List<Sprite> devices = new ArrayList<>();
        public List<Sprite> joinedPlayers = new ArrayList<>();

        public Sprite youLabel, faceIcon;

        /**
         * viewMatrix stays the identity and is used only for the background, so the background
         * fills the viewport whatever the aspect. mvpMatrix is scratch space that every draw
         * overwrites.
         */
        public final float[] viewMatrix = new float[16];
        public final float[] mvpMatrix = new float[16];
        public final float[] projectionMatrix = new float[16];

        public int shaderProgram, lineProgram;
        public int matrixLocation, textureLocation, positionLocation, texCoordLocation, colorLocation;
        public int lineMatrixLocation, linePositionLocation, lineColorAttrLocation, lineColorLocation;

        public int viewWidth, viewHeight;
        /**
         * Equal to viewHeight/viewWidth. With the window size set by the GameScreen constructor it
         * is at least 1.25, and it sets the top and bottom of the ortho view to plus and minus
         * aspect.
         */
        public float aspect;

        public Activity activity;
        public String playerName;

        /**
         * Mode flags that choose which animation onDrawFrame draws: rings while hosting, the
         * rotating sector while searching, and travelling dots while connecting.
         */
        public boolean isHosting = false, isSearching = false;
        public boolean isConnecting = false;
        /**
         * Becomes true once the first onSurfaceChanged has loaded every asset. Later surface
         * changes only re-render name textures.
         */
        public boolean layoutReady = false;
        public GameRenderer(Activity activity, String playerName) {
            this.activity = activity;
            this.playerName = playerName;
            ThisApp app = (ThisApp)activity.getApplicationContext();
            viewWidth = app.windowSize[0];
            viewHeight = app.windowSize[1]; 
            aspect = (float)viewHeight/(float)viewWidth;
            // x runs from -1 to 1 and y from -aspect to aspect, so one unit is half the view width
            // on both axes. For viewWidth 1080 and viewHeight 1920, aspect is 1.7778 and the top
            // edge is y = 1.7778. TouchHandler converts taps with the same mapping.
            Matrix.orthoM(projectionMatrix, 0, -1, 1, -aspect, aspect, -1, 1);   
            Matrix.setIdentityM(viewMatrix, 0);
        }

        /**
         * Places the device in the first of five slot positions that no sprite in devices holds
         * yet. It does nothing before layout has built hostPositions.
         */
        public void addDevice(BluetoothDevice device, String code) {
            if(hostPositions == null)
                return;
            
            // first of the five slots that no device occupies yet
            int slot = -1;
            for(int i = 0; i < 5; ++i) {
                boolean used = false;
                for(Sprite other : devices) {
                    if(other.slot == i) {
                        used = true;
                        break;
                    }
                }
                if(!used) {
                    slot = i;
                    break;
                }
            }

            // The sprite shares this hostPositions row instead of copying it, so the row and the
            // sprite position are one array.
            float[] position = hostPositions[slot];
            // The display text is the decoded name, while deviceName keeps the raw code. The tap
            // handler compares that raw code with the device's current name and reads the game
            // type from it.
            VertexData texture = renderText(CodeCodec.decode(code),
                                                 fontSize, maxTextWidth, maxTextHeight);
            Sprite sprite = new Sprite(texture, position, new float[] {1f, 1f});
            sprite.tint = new float[] {1, 1, 1, 1};
            // Makes the face alpha pulse in onDrawFrame until the host is chosen, at which point
            // the tap handler sets animating to false.
            sprite.animating = true;
            sprite.visible = true;
            sprite.slot = slot;
            sprite.device = device;
            sprite.deviceName = code;
            devices.add(sprite);
        }

        /**
         * buttonSize is the width in GL units of every button texture and is set from aspect on
         * first layout. buttonWidth, 0.56 times that size, is the face icon width and the width of
         * device hit boxes.
         */
        public float buttonSize, buttonWidth;
        /**
         * The hit box is buttonSize wide and buttonSize/2 tall, centred on the button, and only
         * counts while alpha is above 0.95. For example, with buttonSize 0.5 and the button at x =
         * -0.3, a tap at x = -0.1 hits because 0.2 < 0.25.
         */
        public boolean isHostHit(float x, float y) {
            if(createButton == null || createButton.texture == null || createButton.position == null)
                return false;
            if(createButton.tint[3] > 0.95f &&
               Math.abs(x - createButton.position[0]) < buttonSize/2.0f &&
               Math.abs(y - createButton.position[1]) < buttonSize/4.0f)
                return true;
            else 
                return false;
        }
        /**
         * Same box and alpha rule as isHostHit, applied to the join button.
         */
        public boolean isJoinHit(float x, float y) {
            if(joinButton == null || joinButton.texture == null || joinButton.position == null)
                return false;
            if(joinButton.tint[3] > 0.95f && 
               Math.abs(x - joinButton.position[0]) < buttonSize/2.0f &&
               Math.abs(y - joinButton.position[1]) < buttonSize/4.0f)
                return true;
            else 
                return false;
        }

        /**
         * Same box as the other buttons, but it depends on visible instead of alpha. The start
         * button is shown only while the host has joined players.
         */
        public boolean isStartHit(float x, float y) {
            if(startButton == null || startButton.texture == null || startButton.position == null)
                return false;
            if(startButton.visible && 
               Math.abs(x - startButton.position[0]) < buttonSize/2.0f &&
               Math.abs(y - startButton.position[1]) < buttonSize/4.0f)
                return true;
            else 
                return false;
        }

        /**
         * fontSize is passed to GlHelper.textToBitmap. maxTextWidth and maxTextHeight are the
         * GL-unit box that name labels are scaled down to fit.
         */
        public float fontSize = 23.0f, maxTextWidth = 0.75f, maxTextHeight = 0.2f;
        /**
         * Holds the height of the last image loaded by loadCenteredTexture. It is used to place
         * faces and names and to size device hit boxes.
         */
        public float faceHeight;
        /**
         * Returns the lowest free slot and marks it as used, or -1 once all 32 slots are taken.
         * freeTexture marks a slot free again.
         */
        public final int allocSlot() {
            for(int i = 0; i < slotFree.length; ++i) {
                if(slotFree[i]) {
                    slotFree[i] = false;
                    return i;
                }
            }
            return -1;
        }

        /**
         * Builds a quad 2 units wide whose height keeps the image's proportions. For example, a
         * 512x64 image gives height 2*64/512 = 0.25. Because the quad is 2 wide, the connector
         * draw code scales it by half the distance so it spans exactly from center to a sprite.
         */
        public final VertexData loadFullTexture(InputStream in) throws IOException {
            VertexData texture = new VertexData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // The stream is closed here once decoding finishes, so callers pass it in and do not
            // close it themselves.
            in.close();
            float height = (float)bitmap.getHeight()*2/(float)bitmap.getWidth();
            // Six vertices form two triangles, each given as x, y, u, v. The texture v coordinate
            // is 1 at the bottom and 0 at the top, matching the top-down row order of bitmaps.
            final float[] vertexData = {
                -1f     , -height/2f,  0f, 1f,    
                 1f     , -height/2f,  1f, 1f,     
                 1f     ,  height/2f,  1f, 0f,    
                -1f     , -height/2f,  0f, 1f,   
                 1f     ,  height/2f,  1f, 0f, 
                -1f     ,  height/2f,  0f, 0f,
            };
            texture.buffer = BufferUtil.fillFloatBuffer(
                                        ByteBuffer.allocateDirect(vertexData.length*4), 
                                        vertexData);
            // Draw code uses the height to offset name labels below their sprite.
            texture.width = 2.0f;
            texture.height = height;
            int slot = allocSlot();
            texture.textureSlot = slot;
            // The decoded bitmap is uploaded into the slot just allocated and recycled right
            // after, because only the GL texture is used for drawing.
            slotTextures[slot] = Textures.loadTexture(bitmap, slot);
            bitmap.recycle();
            return texture;
        }

        /**
         * Scales the image to buttonWidth wide and keeps its proportions. For example, with
         * buttonSize 0.5, buttonWidth is 0.28, so a square image becomes 0.28 by 0.28. The only
         * caller is the face image load, which makes faceHeight the face height.
         */
        public final VertexData loadCenteredTexture(InputStream in) throws IOException {
            VertexData texture = new VertexData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            float height = buttonWidth*(float)bitmap.getHeight()/(float)bitmap.getWidth();
            // Side effect: faceHeight takes the height of the last centered image. Face and name
            // placement, as well as device hit tests, depend on it.
            faceHeight = height;
            final float[] vertexData = {
                -buttonWidth/2f     , -height/2f,  0f, 1f,    
                 buttonWidth/2f     , -height/2f,  1f, 1f,     
                 buttonWidth/2f     ,  height/2f,  1f, 0f,    
                -buttonWidth/2f     , -height/2f,  0f, 1f,   
                 buttonWidth/2f     ,  height/2f,  1f, 0f, 
                -buttonWidth/2f     ,  height/2f,  0f, 0f,
            };
            texture.buffer = BufferUtil.fillFloatBuffer(
                                        ByteBuffer.allocateDirect(vertexData.length*4), 
                                        vertexData);
            texture.width = buttonWidth;
            texture.height = faceHeight;
            int slot = allocSlot();
            texture.textureSlot = slot;
            slotTextures[slot] = Textures.loadTexture(bitmap, slot);
            bitmap.recycle(); 
            return texture;
        }

        /**
         * Renders text with GlHelper and fits it into a width by height box in GL units, where one
         * unit is viewWidth/2 pixels. With viewWidth 1080 and a 0.75 by 0.2 box, the limits are
         * 405 by 108 pixels. A 600x60 bitmap gives scale max(1.48, 0.56) = 1.48, so it shrinks to
         * 405x40, and the quad becomes 0.75 by about 0.074 units.
         */
        public final VertexData renderText(String text, float size, float width, float height) {
            VertexData texture = new VertexData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = GlHelper.textToBitmap(text, size, 
                                          Color.WHITE, Color.TRANSPARENT, 
                                          Bitmap.Config.ARGB_8888, viewWidth);
            if(bitmap.getWidth() > viewWidth*width/2f ||
               bitmap.getHeight() > viewWidth*height/2f) {
                // One shared factor, the larger of the two overflow ratios, shrinks both sides so
                // the text keeps its proportions while fitting both limits.
                float scale = Math.max(bitmap.getWidth()/(width*viewWidth/2f),
                                       bitmap.getHeight()/(height*viewWidth/2f));
                bitmap = Bitmap.createScaledBitmap(bitmap, 
                                                   (int)(bitmap.getWidth()/scale),
                                                   (int)(bitmap.getHeight()/scale),
                                                   true);
            }
            // The width and height parameters are reused to hold the final quad size, converted
            // from pixels back to GL units.
            width = (float)bitmap.getWidth()*2/(float)viewWidth;
            height = (float)bitmap.getHeight()*2/(float)viewWidth;
            final float[] vertexData = {
                -width/2f     , -height/2f,  0f, 1f,    
                 width/2f     , -height/2f,  1f, 1f,     
                 width/2f     ,  height/2f,  1f, 0f,    
                -width/2f     , -height/2f,  0f, 1f,   
                 width/2f     ,  height/2f,  1f, 0f, 
                -width/2f     ,  height/2f,  0f, 0f,
            };
            texture.buffer = BufferUtil.fillFloatBuffer(
                                        ByteBuffer.allocateDirect(vertexData.length*4), 
                                        vertexData);
            texture.width = width;
            texture.height = height;
            int slot = allocSlot();
            texture.textureSlot = slot;
            slotTextures[slot] = Textures.loadTexture(bitmap, slot);
            bitmap.recycle();
            return texture;
        }


        /**
         * Line and fan meshes built on first layout. ringMesh draws the hosting pulse, dotMesh the
         * connecting dots, and sectorMesh the searching sweep.
         */
        public BufferHolder ringMesh;
        public BufferHolder dotMesh;
        public BufferHolder sectorMesh;

        /**
         * Frame counters that throttle work posted to bluetooth.handler. pulseTicks allows one
         * scan-mode check per 30 frames and searchTicks one discovery step per 120 frames.
         */
        public int pulseTicks = 0;
        public int searchTicks = 0;

        /**
         * Per-dot offsets from center along the path to selectedDevice, for the three connecting
         * dots.
         */
        public float[] offsetX = new float[3], offsetY = new float[3];
        /**
         * A per-ring phase added to the shared growth value. Each time a ring passes scale 1, its
         * phase drops by 0.85 so that ring starts again small.
         */
        public float[] ringPhases = new float[6];
        /**
         * Milliseconds of connecting animation since it started or last restarted. Whole 1460 ms
         * steps of it decide which way the dots move.
         */
        public long accumulatedTime;
        public long lastStepTime;
        public Sprite selectedDevice;
        /**
         * The host this device has joined. When it is set, onDrawFrame draws a connector to it
         * along with its face, its name and groupLabel.
         */
        public Sprite connectedHost;
        /**
         * The point where rings, the sweep's vertical position, the connectors and the dots start.
         */
        public float[] center;
        /**
         * Five spots for found hosts, filled by addDevice in order of the first free index.
         * playerPositions holds the three spots for joined players.
         */
        public float[][] hostPositions;
        public float[][] playerPositions;
        public Sprite groupLabel;

        /**
         * The quad spans -1 to 1 on both axes and is drawn with the identity viewMatrix, so it
         * covers the whole viewport. It sets no width or height, because nothing places labels
         * against it.
         */
        public final VertexData loadBackground(InputStream in) throws IOException {
            VertexData texture = new VertexData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            final float[] vertexData = {
                -1f     , -1f,  0f, 1f,    
                 1f     , -1f,  1f, 1f,     
                 1f     ,  1f,  1f, 0f,    
                -1f     , -1f,  0f, 1f,   
                 1f     ,  1f,  1f, 0f, 
                -1f     ,  1f,  0f, 0f,
            };
            texture.buffer = BufferUtil.fillFloatBuffer(
                                        ByteBuffer.allocateDirect(vertexData.length*4), 
                                        vertexData);
            int slot = allocSlot();
            texture.textureSlot = slot;
            slotTextures[slot] = Textures.loadTexture(bitmap, slot);
            bitmap.recycle();
            return texture;
        }

        /**
         * Makes a quad of the given width whose height keeps the image's proportions. For example,
         * width 0.5 and a 400x200 image give height 0.25. Buttons pass buttonSize, so their hit
         * boxes of plus or minus buttonSize/2 match the drawn width.
         */
        public final VertexData loadScaledTexture(InputStream in, float width) throws IOException {
            VertexData texture = new VertexData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            float height = width*(float)bitmap.getHeight()/(float)bitmap.getWidth();
            final float[] vertexData = {
                -width/2f     , -height/2f,  0f, 1f,    
                 width/2f     , -height/2f,  1f, 1f,     
                 width/2f     ,  height/2f,  1f, 0f,    
                -width/2f     , -height/2f,  0f, 1f,   
                 width/2f     ,  height/2f,  1f, 0f, 
                -width/2f     ,  height/2f,  0f, 0f,
            };
            texture.buffer = BufferUtil.fillFloatBuffer(
                                        ByteBuffer.allocateDirect(vertexData.length*4), 
                                        vertexData);
            texture.width = width;
            texture.height = height;
            int slot = allocSlot();
            texture.textureSlot = slot;
            slotTextures[slot] = Textures.loadTexture(bitmap, slot);
            bitmap.recycle();
            return texture;
        }

        /**
         * The matrix is projection times translate(position) times scale. Six vertices draw the
         * quad's two triangles, tinted by sprite.tint. It does not check visible; each caller
         * decides whether to draw.
         */
        public final void drawSprite(Sprite sprite) {
            final VertexData texture = sprite.texture;
            final FloatBuffer vertices = texture.buffer;
            final int slot = texture.textureSlot;
            final float[] position = sprite.position;

            glUseProgram(shaderProgram);
            Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 
                              position[0], position[1], 0);
            Matrix.scaleM(mvpMatrix, 0, sprite.scale[0], sprite.scale[1], 1f);
            glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);

            GlHelper.bindTextureVertices(vertices, positionLocation, texCoordLocation);
            Textures.bindTextureUnit(textureLocation, slotTextures, slot);
            glUniform4fv(colorLocation, 1, sprite.tint, 0);
            glDrawArrays(GL_TRIANGLES, 0, 6);           
        }

        /**
         * Holds position and scale arrays by reference. slot is -1 unless the sprite sits in a
         * host position, and device and deviceName are set only for found hosts.
         */
        public class Sprite {
            public VertexData texture;
            public float[] position;
            public float[] scale;
            public float[] tint = {1, 1, 1, 1};
            public BluetoothDevice device;
            public String deviceName;
            public boolean visible = false;
            public boolean animating = false;
            public int slot = -1;
            public Sprite(VertexData texture, float[] position, float[] scale) {
                this.texture = texture;
                this.position = position;
                this.scale = scale;
            }
        }

        /**
         * Only flags the slot as reusable; the next texture loaded into that slot replaces its
         * slotTextures entry. A null texture is ignored, and freeing the same slot twice leaves
         * the flag the same.
         */
        public final void freeTexture(VertexData texture) {
            if(texture != null)
                slotFree[texture.textureSlot] = true;
        }

        /**
         * Returns the renderer to the idle lobby and frees the slots of every per-connection
         * texture. After a join, selectedDevice is also in devices, so its slot gets flagged free
         * twice, which has no further effect.
         */
        public final void resetState() {
            isHosting = false;
            isSearching = false;
            isConnecting = false;
            createButton.tint[3] = 1f;
            joinButton.tint[3] = 1f;
            startButton.tint[3] = 1f;
            startButton.visible = false;
            if(selectedDevice != null) {
                freeTexture(selectedDevice.texture);
                selectedDevice = null;
            }
            if(connectedHost != null) {
                freeTexture(connectedHost.texture);
                connectedHost = null;
            }
            for(Sprite sprite : devices) {         
                freeTexture(sprite.texture);
            }
            devices.clear();
            for(Sprite sprite : joinedPlayers) {        
                freeTexture(sprite.texture);
            }
            joinedPlayers.clear();
        }

        /**
         * Draws in a fixed back-to-front order with no depth test, so later draws cover earlier
         * ones. The order is background, rings, sweep, buttons, connected host, found hosts,
         * joined players, own label and face, then dots. The connecting branch may return early,
         * but it is the last block.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            glClear(GL_COLOR_BUFFER_BIT);
            long currentTime = System.currentTimeMillis();     

            VertexData texture = backgroundTexture;
            FloatBuffer vertices = texture.buffer;
            int slot = texture.textureSlot;
            glUseProgram(shaderProgram);    
            // The identity matrix stretches the background quad over the viewport regardless of
            // aspect.
            glUniformMatrix4fv(matrixLocation, 1, false, viewMatrix, 0);
            GlHelper.bindTextureVertices(vertices, positionLocation, texCoordLocation);
            Textures.bindTextureUnit(textureLocation, slotTextures, slot);
            glUniform4fv(colorLocation, 1, Colors.white, 0);
            glDrawArrays(GL_TRIANGLES, 0, 6);

            if(isHosting) {
                // Because of the && check, pulseTicks only counts frames once 15 s of hosting have
                // passed. After that, every 30th frame posts a ScanModeChecker, which is twice a
                // second at 60 frames a second.
                if(currentTime - startTime > 15000 && pulseTicks++%30 == 0) {
                    bluetooth.handler.post(new ScanModeChecker(bluetooth));
                }
                final float pulseTime = 4000.0f;
                glUseProgram(lineProgram);
                BufferHolder mesh = ringMesh;
                FloatBuffer buffer = mesh.buffer;
                GlHelper.bindColorVertices(buffer, linePositionLocation, lineColorAttrLocation);

                float ringGrowth = 0.85f;
                for(int i = 0; i < 6; ++i) {
                    // Rings grow 0.85 in scale every 4000 ms on top of their phase. At 4000 ms
                    // with phase 0, the scale is 0.85. Once the scale passes 1, the phase drops by
                    // 0.85, so the next frame's scale is about 0.15 and the ring starts again from
                    // near the middle.
                    float scale = (currentTime - startTime)*ringGrowth/pulseTime + ringPhases[i];
                    if(scale > 1f)
                        ringPhases[i] -= ringGrowth;
                    // Rings below scale 0.15 are skipped, so a restarted ring appears only after
                    // it has grown a little.
                    if(scale > 0.15f) {
                        Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, center[0], center[1], 0f);
                        Matrix.scaleM(mvpMatrix, 0, scale, scale, 1f);
                        glUniformMatrix4fv(lineMatrixLocation, 1, false, mvpMatrix, 0);
                        // Equal to (1 - scale)/0.85, so alpha is 1 at scale 0.15 and 0 at scale 1,
                        // and rings fade out as they grow.
                        float alpha = (scale-1)/(-(ringGrowth));
                        glUniform4fv(lineColorLocation, 1, new float[]{1f, 1f, 1f, alpha}, 0);
                        mesh.command.draw();
                    }
                }
            }
            if(isSearching) {
                
                // Every 120 frames, posts a discovery step with flags for more than 7 s and more
                // than 12 s since searchStartTime.
                if(++searchTicks%120 == 0) {
                    final long time = currentTime - searchStartTime;
                    bluetooth.handler.post(new DiscoveryStarter(bluetooth, 
                                                                time > 7000,
                                                                time > 12000));
                }
                glUseProgram(lineProgram);
                // The sweep turns a full 360 degrees every 6000 ms.
                float angle = (currentTime - searchStartTime)*360.0f/6000.0f; 

                // Pivots at the right edge, x = 1, at the center's height, and rotates about -z,
                // so the sweep turns clockwise.
                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 1, center[1], 0f);
                Matrix.rotateM(mvpMatrix, 0, angle, 0f, 0f, -1f);
                glUniformMatrix4fv(lineMatrixLocation, 1, false, mvpMatrix, 0);
                glUniform4fv(lineColorLocation, 1, Colors.white, 0);
                GlHelper.bindColorVertices(sectorMesh.buffer, linePositionLocation, lineColorAttrLocation);
                sectorMesh.command.draw();

                // A second copy is drawn 180 degrees around, so two opposite 70 degree sectors
                // sweep together.
                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 1, center[1], 0f);
                Matrix.rotateM(mvpMatrix, 0, angle+180, 0f, 0f, -1f);
                glUniformMatrix4fv(lineMatrixLocation, 1, false, mvpMatrix, 0);
                glUniform4fv(lineColorLocation, 1, Colors.white, 0);
                GlHelper.bindColorVertices(sectorMesh.buffer, linePositionLocation, lineColorAttrLocation);
                sectorMesh.command.draw();
            }

            drawSprite(createButton);
            drawSprite(joinButton);            

            if(startButton.visible) {
                // Once the game is starting, the button stays plain white. While the finger is
                // held on it, the dim set by the touch handler is left alone. Otherwise the colour
                // pulses.
                if(touchHandler.gameStarting)
                    resetColor(startButton.tint);
                else if(!touchHandler.startHeld) {
                    // The absolute cosine has a 1000 ms period, and red, green and blue swing
                    // between 0.6 and 1. At t = 250 ms the cosine of pi/4 is 0.707, which gives
                    // 0.883.
                    float factor = (float)Math.abs(Math.cos(2*Math.PI*currentTime/2000.0));
                    startButton.tint[0] = 0.6f + 0.4f*factor;
                    startButton.tint[1] = 0.6f + 0.4f*factor;
                    startButton.tint[2] = 0.6f + 0.4f*factor;
                }
                drawSprite(startButton);
            }           

            if(connectedHost != null) {
                float[] connectorPosition = {
                    (center[0] + connectedHost.position[0])/2,
                    (center[1] + connectedHost.position[1])/2,
                };
                
                float[] vector = {
                    connectedHost.position[0] - center[0],
                    connectedHost.position[1] - center[1],  
                };
                // The connector quad is 2 units wide, so it is scaled by half the distance,
                // rotated to the atan2 angle and centred at the midpoint. For center (0,0) and
                // host (0.6,0.8), the angle is 53.13 degrees and the scale 0.5, so the quad spans
                // 1 unit, exactly the distance.
                float angle = (float)(180*Math.atan2(vector[1], vector[0])/Math.PI);
                float scale = (float)(Math.sqrt(vector[0]*vector[0] + vector[1]*vector[1])/2f);
                
                glUseProgram(shaderProgram);
                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 
                                  connectorPosition[0], connectorPosition[1], 0);
                Matrix.rotateM(mvpMatrix, 0, angle, 0f, 0f, 1f);
                Matrix.scaleM(mvpMatrix, 0, scale, scale, 1f);
                glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                GlHelper.bindTextureVertices(chainTexture.buffer, positionLocation, texCoordLocation);
                Textures.bindTextureUnit(textureLocation, slotTextures, chainTexture.textureSlot);
                glUniform4fv(colorLocation, 1, Colors.white, 0);
                glDrawArrays(GL_TRIANGLES, 0, 6);
                    
                float[] nameCenter = {
                    connectedHost.position[0],
                    connectedHost.position[1]
                };
                // The name sits below the host point and the face above it, each offset by 0.55 of
                // its own height. That leaves a gap of 5 percent of each height around the point.
                nameCenter[1] -= (connectedHost.texture.height)*0.55f;
                
                float[] photoCenter = {
                    connectedHost.position[0], 
                    connectedHost.position[1]
                };
                photoCenter[1] += (faceHeight)*0.55f;

                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 
                                  photoCenter[0], photoCenter[1], 0);
                // colorLocation still holds white from the connector draw, so the face, name and
                // group label draws do not set it again.
                glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                GlHelper.bindTextureVertices(faceTexture.buffer, positionLocation, texCoordLocation);
                Textures.bindTextureUnit(textureLocation, slotTextures, faceTexture.textureSlot);
                glDrawArrays(GL_TRIANGLES, 0, 6);

                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 
                                  nameCenter[0], nameCenter[1], 0);           
                glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                GlHelper.bindTextureVertices(connectedHost.texture.buffer, positionLocation, texCoordLocation);
                Textures.bindTextureUnit(textureLocation, slotTextures, connectedHost.texture.textureSlot);
                glDrawArrays(GL_TRIANGLES, 0, 6);

                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 
                                  groupLabel.position[0], groupLabel.position[1], 0);           
                glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                GlHelper.bindTextureVertices(groupLabel.texture.buffer, positionLocation, texCoordLocation);
                Textures.bindTextureUnit(textureLocation, slotTextures, groupLabel.texture.textureSlot);
                glDrawArrays(GL_TRIANGLES, 0, 6);
            }
          
            for(Sprite sprite : devices) {
                if(sprite.visible) {     
                    if(sprite.animating) {
                        float factor = (float)Math.abs(Math.cos(2*Math.PI*currentTime/2000.0));
                        // While a host is waiting to be picked, its face alpha pulses between 0.15
                        // and 0.8 with a 1000 ms period. After it is chosen, animating is false
                        // and the face stays opaque.
                        sprite.tint[3] = 0.15f + 0.65f*factor;
                    } else {
                        sprite.tint[3] = 1f;
                    }
                    
                    float[] photoCenter = {
                        sprite.position[0],
                        sprite.position[1]
                    };
                    photoCenter[1] += faceHeight*0.55f;

                    glUseProgram(shaderProgram);
                    Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, photoCenter[0], photoCenter[1], 0);
                    glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                    GlHelper.bindTextureVertices(faceTexture.buffer, 
                                                          positionLocation, texCoordLocation);
                    Textures.bindTextureUnit(textureLocation, slotTextures, faceTexture.textureSlot);
                    glUniform4fv(colorLocation, 1, sprite.tint, 0);
                    glDrawArrays(GL_TRIANGLES, 0, 6);
                }
            }
            // Names are drawn in a second pass after all faces, so no face covers a name. They
            // always use white and not the pulsing tint.
            for(Sprite sprite : devices) {
                if(sprite.visible) {
                    float[] nameCenter = {
                        sprite.position[0],
                        sprite.position[1]
                    };
                    nameCenter[1] -= (sprite.texture.height)*0.55f;

                    glUseProgram(shaderProgram);
                    Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, nameCenter[0], nameCenter[1], 0);           
                    glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                    GlHelper.bindTextureVertices(sprite.texture.buffer, positionLocation, texCoordLocation);
                    Textures.bindTextureUnit(textureLocation, slotTextures, sprite.texture.textureSlot);
                    glUniform4fv(colorLocation, 1, Colors.white, 0);
                    glDrawArrays(GL_TRIANGLES, 0, 6);
                }
            }

            // Every connector is drawn before any joined player's face or name, so those are drawn
            // on top of the connectors.
            for(Sprite sprite : joinedPlayers) {
                if(sprite == null) 
                    continue;
                float[] connectorPosition = {
                    (center[0] + sprite.position[0])/2,
                    (center[1] + sprite.position[1])/2,
                };
                
                float[] vector = {
                    sprite.position[0] - center[0],
                    sprite.position[1] - center[1],  
                };
                float angle = (float)(180*Math.atan2(vector[1], vector[0])/Math.PI);
                float scale = (float)(Math.sqrt(vector[0]*vector[0] + vector[1]*vector[1])/2f);

                glUseProgram(shaderProgram);
                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 
                                  connectorPosition[0], connectorPosition[1], 0);
                Matrix.rotateM(mvpMatrix, 0, angle, 0f, 0f, 1f);
                Matrix.scaleM(mvpMatrix, 0, scale, scale, 1f);
                glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                GlHelper.bindTextureVertices(chainTexture.buffer, 
                                                      positionLocation, texCoordLocation);
                Textures.bindTextureUnit(textureLocation, slotTextures, chainTexture.textureSlot);
                glUniform4fv(colorLocation, 1, Colors.white, 0);
                glDrawArrays(GL_TRIANGLES, 0, 6);
            }   

            for(Sprite sprite : joinedPlayers) {
                float[] photoCenter = {
                    sprite.position[0],
                    sprite.position[1]
                };
                photoCenter[1] += faceHeight*0.55f;

                glUseProgram(shaderProgram);
                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, photoCenter[0], photoCenter[1], 0);
                glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                GlHelper.bindTextureVertices(faceTexture.buffer, 
                                                      positionLocation, texCoordLocation);
                Textures.bindTextureUnit(textureLocation, slotTextures, faceTexture.textureSlot);
                glUniform4fv(colorLocation, 1, Colors.white, 0);
                glDrawArrays(GL_TRIANGLES, 0, 6);
            }

            for(Sprite sprite : joinedPlayers) {
                float[] nameCenter = {
                    sprite.position[0],
                    sprite.position[1]
                };
                nameCenter[1] -= (sprite.texture.height)*0.55f;
                
                glUseProgram(shaderProgram);
                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, nameCenter[0], nameCenter[1], 0);           
                glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
                GlHelper.bindTextureVertices(sprite.texture.buffer, positionLocation, texCoordLocation);
                Textures.bindTextureUnit(textureLocation, slotTextures, sprite.texture.textureSlot);
                glUniform4fv(colorLocation, 1, Colors.white, 0);
                glDrawArrays(GL_TRIANGLES, 0, 6);
            }  
        
            // The player's own label and face appear only once some hosting, searching, connecting
            // or connection is under way.
            if(isHosting || isSearching || isConnecting || !joinedPlayers.isEmpty() || connectedHost != null) {
                drawSprite(youLabel);
                drawSprite(faceIcon);
            }

            if(isConnecting) {
                glUseProgram(lineProgram);     
                glUniform4fv(lineColorLocation, 1, Colors.white, 0);
                GlHelper.bindColorVertices(dotMesh.buffer, linePositionLocation, 
                                                   lineColorAttrLocation);
      
                // Elapsed time is measured from the previous frame, and lastStepTime advances
                // every frame. The tap handler seeds lastStepTime when connecting starts, so the
                // first step is short.
                long elapsedTime = currentTime - lastStepTime;    
                lastStepTime = currentTime;

                accumulatedTime += elapsedTime;   
                // The parity of each whole 1460 ms step sets the direction of travel. On even
                // steps the dots move toward the target, covering the full center-to-target vector
                // in 1300 ms; on odd steps they move back.
                long stepNumber = accumulatedTime/1460;

                int counter = 0;
                float[] target = selectedDevice.position;
                for(int i = 0; i < 3; ++i) {                
                    offsetX[i] += Math.pow(-1, stepNumber)*
                                  (target[0] - center[0])*elapsedTime/1300.0;
                    offsetY[i] += Math.pow(-1, stepNumber)*
                                  (target[1] - center[1])*elapsedTime/1300.0;

                    // A dot counts as out of range once it has passed the target's x or its x
                    // offset has gone above zero. Out-of-range dots are not drawn, and when all
                    // three are out the dots are restaged and the accumulated time is cleared.
                    if(center[0] + offsetX[i] < target[0] || offsetX[i] > 0) {
                        ++counter;
                        if(counter == 3) {
                            for(int j = 0; j < 3; ++j) {   
                                // Dot j starts j*80 ms of travel behind center, in the direction
                                // away from the target, so the three dots follow each other with
                                // 80 ms gaps.
                                offsetX[j] = (center[0] - target[0])*(j*80)/1300f;
                                offsetY[j] = (center[1] - target[1])*(j*80)/1300f;
                            }
                            accumulatedTime = 0;
                            return;
                        }
                        continue;
                    }
                    
                    Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 
                                      center[0] + offsetX[i], center[1] + offsetY[i], 0);
                    glUniformMatrix4fv(lineMatrixLocation, 1, false, mvpMatrix, 0);
                    dotMesh.command.draw();
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The first call loads assets, sizes the layout, builds the meshes and sets ready.
            // Later calls only re-render the name textures.
            glViewport(0, 0, width, height);

            if(!layoutReady) {
                // buttonSize is 0.5 at aspect 1 or below, 0.65 above 2, and linear between, so the
                // pieces meet at both ends. For aspect 1.7778 it is 0.35 + 0.2667 = 0.6167, which
                // makes buttonWidth 0.345.
                if(aspect <= 1)
                    buttonSize = 0.50f;
                else if(aspect > 2)
                    buttonSize = 0.65f;
                else
                    buttonSize = 0.35f + 0.15f*aspect;
                
                buttonWidth = buttonSize*0.56f;

                // All slots must be free before the first load so allocSlot hands out indices from
                // 0 upward.
                for(int i = 0; i < slotFree.length; ++i) {
                    slotFree[i] = true;
                }
                AssetManager am = activity.getAssets();
                try {            
                    // With every slot free, the loads below take slots 0 to 7 in this order. The
                    // face has to load before the positions are computed, because it sets
                    // faceHeight, which itemHeight uses.
                    backgroundTexture = loadBackground(am.open("common/wooden-background.jpg"));
                    chainTexture = loadFullTexture(am.open("connection/connection-chain.png"));
                    faceTexture = loadCenteredTexture(am.open("connection/smiling-face.png"));
                    VertexData texture = loadScaledTexture(am.open("connection/create-a-group-button.png"), 
                                                           buttonSize);
                    createButton = new Sprite(texture, null, new float[] {1f, 1f});
                    texture = loadScaledTexture(am.open("connection/join-a-group-button.png"), 
                                                buttonSize);
                    joinButton = new Sprite(texture, null, new float[] {1f, 1f});
                    texture = loadScaledTexture(am.open("common/start-button.png"), buttonSize);
                    startButton = new Sprite(texture, null, new float[] {1f, 1f});
                    // The Unicode left-to-right mark after the prefix keeps "You:" before the name
                    // even when the name is right-to-left text.
                    youTexture = renderText("You: " + '\u200E' + playerName, fontSize, maxTextWidth, maxTextHeight);
                    texture = renderText("Waiting for group owner to start!", 
                                                      21f, 1.98f, buttonSize/2f);
                    // The label is placed where the start button sits, and fits a box almost the
                    // full view width and half a button tall.
                    groupLabel = new Sprite(texture, new float[] {0f, aspect-buttonSize}, new float[] {1f, 1f});
                    layoutReady = true;
                } catch(IOException ex) {
                }
                
                // The two buttons sit near the top at plus and minus 0.6 buttonSize. For
                // buttonSize 0.6167 and aspect 1.7778, they are at (-0.37, 1.562) and (0.37,
                // 1.562). Each is 0.308 half-wide, which leaves a gap of about 0.123 between them.
                createButton.position = new float[]{-0.6f*buttonSize, aspect-0.35f*buttonSize};
                joinButton.position = new float[]{0.6f*buttonSize, aspect-0.35f*buttonSize};
                startButton.position = new float[]{0, aspect-buttonSize};
             
                // The larger of the face height and the text box height serves as the row spacing
                // for every slot position.
                float itemHeight = Math.max(faceHeight, maxTextHeight);
                float left = -0.99f + maxTextWidth/2f;
                // Index 0 is at the center's usual height on the left side, indexes 1 and 2 are
                // near the top and bottom farther right, and indexes 3 and 4 are midway between.
                // left keeps a full-width name label inside the -0.99 edge.
                hostPositions = new float[][] {
                    {left, -0.675f*buttonSize},
                    {2*buttonWidth + (0.1f + left), aspect - 1.35f*buttonSize - itemHeight},
                    {2*buttonWidth + (0.1f + left), -aspect + itemHeight},
                    {left + 0.05f + buttonWidth, (aspect - 2.025f*buttonSize - itemHeight)/2f},
                    {left + 0.05f + buttonWidth, (-aspect + itemHeight - 0.675f*buttonSize)/2f},
                };

                float right = 0.99f - maxTextWidth/2f;
                // When the vertical room 2*aspect - 1.35*buttonSize holds more than six item
                // heights, joined players stack 2 rows apart around the first. For aspect 1.7778
                // and buttonSize 0.6167, the room is 2.72, so an itemHeight of 0.35 (giving 2.1)
                // fits the stacked layout.
                if(2*aspect - 1.35f*buttonSize > 6*itemHeight) {
                    playerPositions = new float[][] {
                        {right, -0.675f*buttonSize},
                        {right - buttonWidth/2f, -0.675f*buttonSize + 2*itemHeight},
                        {right - buttonWidth/2f, -0.675f*buttonSize - 2*itemHeight}
                    };
                } else {
                    playerPositions = new float[][] {
                        {right, -0.675f*buttonSize},
                        {right - buttonWidth/2f, aspect - 1.35f*buttonSize - itemHeight},
                        {right - buttonWidth/2f, -aspect + itemHeight}
                    };
                }

                // pulsing ring drawn while hosting
                int stepCount = 150;
                // 150 rim points with radius 1.2*sqrt(aspect). Each vertex is stored as x, y
                // followed by RGBA, so each one takes six floats.
                float radius = 1.2f*(float)Math.sqrt(this.aspect);
                final float[] ringColor = {0f, 0f, 0f, 1f};
                float[] vertexData = new float[stepCount*6];

                int idx = 0;
                for(int i = 0; i < stepCount; ++i) {
                    float angle = (float)i/(float)stepCount*2.0f*(float)Math.PI;
                    vertexData[idx++] = radius*(float)Math.cos(angle);
                    vertexData[idx++] = radius*(float)Math.sin(angle);
                    vertexData[idx++] = ringColor[0];
                    vertexData[idx++] = ringColor[1];
                    vertexData[idx++] = ringColor[2];
                    vertexData[idx++] = ringColor[3];
                }

                // The thickness comes from the pixel diagonal divided by 1000. For 1080x1920 that
                // is about 2.2.
                float thickness = (float)Math.sqrt(viewHeight*viewHeight + viewWidth*viewWidth)/1000.0F;

                FloatBuffer buffer = BufferUtil.fillFloatBuffer(
                                            ByteBuffer.allocateDirect(vertexData.length*4), 
                                            vertexData);
                LineDrawCommand ringDrawCommand = new LineDrawCommand(thickness, stepCount);
                ringMesh = new BufferHolder(buffer, ringDrawCommand);

                // small filled dot travelling towards the selected device
                stepCount = 50;
                radius = 0.02f;
                final float[] dotColor = {0f, 0f, 0f, 1f};
                // The fan has one centre vertex and 51 rim vertices. The first and last rim
                // vertices share angle 0, which closes the circle, so there are stepCount + 2 = 52
                // vertices.
                vertexData = new float[(stepCount + 2)*6];

                vertexData[0] = 0.0f;
                vertexData[1] = 0.0f;
                vertexData[2] = dotColor[0];
                vertexData[3] = dotColor[1];
                vertexData[4] = dotColor[2];
                vertexData[5] = dotColor[3];
                idx = 6;
                for(int i = 0; i <= stepCount; ++i) {
                    float angle = (float)i/(float)stepCount*2.0f*(float)Math.PI;
                    vertexData[idx++] = radius*(float)Math.cos(angle);
                    vertexData[idx++] = radius*(float)Math.sin(angle);
                    vertexData[idx++] = dotColor[0];
                    vertexData[idx++] = dotColor[1];
                    vertexData[idx++] = dotColor[2];
                    vertexData[idx++] = dotColor[3];
                }
                buffer = BufferUtil.fillFloatBuffer(
                                     ByteBuffer.allocateDirect(vertexData.length*4), 
                                     vertexData);
                FanDrawCommand dotDrawCommand = new FanDrawCommand(stepCount + 2);
                dotMesh = new BufferHolder(buffer, dotDrawCommand);

                // 70 degree fading sector rotating while searching
                stepCount = 200;
                float sectorAngle = 70;
                // The 4 under the root is the square of the 2-unit view width, so a sweep pivoting
                // on the right edge still reaches the left edge.
                radius = (float)Math.sqrt(Math.pow(this.aspect + 0.675f*buttonSize, 2) + 4);
                final float[] startColor = {0f, 0f, 0f, 0.6f};
                final float[] endColor = {0f, 0f, 0f, 0.0f};
                vertexData = new float[stepCount*18];
                idx = 0;
                for(int i = 0; i < stepCount; ++i) {
                    float angle = (float)i/(float)stepCount*(sectorAngle*(float)Math.PI/180.0f);
                    float x1 = radius*(float)Math.cos(angle);
                    float y1 = radius*(float)Math.sin(angle);
                    angle = (float)(i + 1)/(float)stepCount*(sectorAngle*(float)Math.PI/180.0f);
                    float x2 = radius*(float)Math.cos(angle);
                    float y2 = radius*(float)Math.sin(angle);

                    // Every slice's colour falls off quadratically from alpha 0.6 at i = 0 to 0 at
                    // i = 199, and all three vertices of a slice share that colour. At i = 100,
                    // alpha is 0.6*99*99/(199*199), about 0.149.
                    float red1 = (startColor[0]*(float)Math.pow(stepCount - 1 - i, 2) + 
                                 endColor[0]*(float)i*(float)i)/(float)Math.pow(stepCount - 1, 2);
                    float green1 = (startColor[1]*(float)Math.pow(stepCount - 1 - i, 2) + 
                                 endColor[1]*(float)i*(float)i)/(float)Math.pow(stepCount - 1, 2);
                    float blue1 = (startColor[2]*(float)Math.pow(stepCount - 1 - i, 2) + 
                                 endColor[2]*(float)i*(float)i)/(float)Math.pow(stepCount - 1, 2);
                    float alpha1 = (startColor[3]*(float)Math.pow(stepCount - 1 - i, 2) + 
                                 endColor[3]*(float)i*(float)i)/(float)Math.pow(stepCount - 1, 2);

                    vertexData[idx++] = 0.0f;
                    vertexData[idx++] = 0.0f;
                    vertexData[idx++] = red1;
                    vertexData[idx++] = green1;
                    vertexData[idx++] = blue1;
                    vertexData[idx++] = alpha1;
                    vertexData[idx++] = x1;
                    vertexData[idx++] = y1;
                    vertexData[idx++] = red1;
                    vertexData[idx++] = green1;
                    vertexData[idx++] = blue1;
                    vertexData[idx++] = alpha1;
                    vertexData[idx++] = x2;
                    vertexData[idx++] = y2;
                    vertexData[idx++] = red1;
                    vertexData[idx++] = green1;
                    vertexData[idx++] = blue1;
                    vertexData[idx++] = alpha1;
                }
                buffer = BufferUtil.fillFloatBuffer(
                                     ByteBuffer.allocateDirect(vertexData.length*4), 
                                     vertexData);
                TriangleDrawCommand sectorDrawCommand = 
                    new TriangleDrawCommand(stepCount*3);
                sectorMesh = new BufferHolder(buffer, sectorDrawCommand);

                // This is the only place outside restart and the tap paths that opens input. Until
                // this line runs, every queued touch is dropped.
                ready = true;
            } else {
                // Names in devices are stored encoded and are decoded before drawing. Joined players' names
                // are drawn as stored.
                for(Sprite sprite : devices) {
                    // Each old slot is freed before re-rendering, so allocSlot can hand the same
                    // index back.
                    freeTexture(sprite.texture);
                    sprite.texture = renderText(CodeCodec.decode(sprite.deviceName), 
                                                 fontSize, maxTextWidth, maxTextHeight);
                }
                for(Sprite sprite : joinedPlayers) {               
                    freeTexture(sprite.texture);
                    sprite.texture = renderText(sprite.deviceName, 
                                                 fontSize, maxTextWidth, maxTextHeight);
                }
            }
        }

        /**
         * startTime is the base for ring growth and the 15 s check before polling scan mode.
         * searchStartTime is the base for the sweep angle and the 7 s and 12 s discovery flags.
         */
        public long startTime, searchStartTime;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Blending on source alpha lets tint alpha and transparent texture pixels fade. With
            // depth test and culling off, draw order alone decides what shows and quads draw
            // whichever way they face.
            glClearColor(1, 1, 1, 1);
            glDisable(GL_CULL_FACE);
            glDisable(GL_DEPTH_TEST);
            glEnable(GL_BLEND);
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            
            String vertexShader = "uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;  \nattribute vec2 a_TextureCoordinates;\n\nvarying vec2 v_TextureCoordinates;\n\nvoid main()                    \n{                            \n    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n    gl_Position = u_Matrix * a_Position;    \n}";
            String fragmentShader = "precision mediump float; \n      \t \t\t\t\t\nuniform sampler2D u_TextureUnit;\nuniform vec4 u_Color;\n\nvarying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n  \nvoid main() {\n    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n}";
            // The textured program multiplies each texel by the u_Color tint. The line program
            // multiplies the per-vertex colour by u_Color. Both programs and their locations are
            // rebuilt every time the surface is created.
            shaderProgram = GlHelper.buildProgram(vertexShader, fragmentShader); 

            matrixLocation = glGetUniformLocation(shaderProgram, "u_Matrix");
            colorLocation = glGetUniformLocation(shaderProgram, "u_Color");
            textureLocation = glGetUniformLocation(shaderProgram, "u_TextureUnit");
            positionLocation = glGetAttribLocation(shaderProgram, "a_Position");
            texCoordLocation = glGetAttribLocation(shaderProgram, "a_TextureCoordinates");
           
            vertexShader = "uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;\nattribute vec4 a_Color;\n\nvarying vec4 v_Color;\n\nvoid main() {\n    v_Color = a_Color;\n    gl_Position = u_Matrix * a_Position;\n}";
            fragmentShader = "precision mediump float;\n\nuniform vec4 u_Color;\n\nvarying vec4 v_Color;\n\nvoid main() {\n    gl_FragColor = v_Color * u_Color;\n}";
            lineProgram = GlHelper.buildProgram(vertexShader, fragmentShader);      

            lineMatrixLocation = glGetUniformLocation(lineProgram, "u_Matrix");
            lineColorLocation = glGetUniformLocation(lineProgram, "u_Color");
            linePositionLocation = glGetAttribLocation(lineProgram, "a_Position");
            lineColorAttrLocation = glGetAttribLocation(lineProgram, "a_Color");
        }
    }

    /**
     * Follows one finger at a time and turns its events into pressed looks and actions. The work
     * runs on the GL thread, where renderer state lives.
     */
    public class TouchHandler implements View.OnTouchListener {
        /**
         * The pointer id of the finger that started the gesture. Events from any other finger are
         * consumed and ignored.
         */
        public int activePointer = -1;
        /**
         * true while the finger rests on the start button, which stops its pulse. gameStarting
         * stays true once the start button has been released.
         */
        public boolean startHeld = false;
        public boolean gameStarting = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {   
            if(event == null) {
                return false;
            }
            final int pointer = event.getActionIndex();  
            // Converts pixels to the renderer's units: x runs from -1 to 1 and y from aspect at
            // the top to -aspect at the bottom. On a 1080x1920 surface, a tap at (810, 480) gives
            // x = 0.5 and y = -1.7778*(-0.5) = 0.889.
            final float x = 2*event.getX(pointer)/(float)surface.getWidth() - 1;
            final float y = -renderer.aspect*(2*event.getY(pointer)/(float)surface.getHeight() - 1);
            final int action = event.getActionMasked();

            if(action == MotionEvent.ACTION_DOWN) {
                activePointer = event.getPointerId(event.getActionIndex());
            }

            // Returning true still consumes events from other fingers, so the view keeps receiving
            // this gesture.
            if(event.getPointerId(event.getActionIndex()) != activePointer) {
                return true;
            }

            // The coordinates and action are captured as finals so the queued task sees the values
            // of this event.
            surface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Input is dropped until ready is set, and while the Bluetooth side is
                    // disconnecting.
                    if(!ready || bluetooth.disconnecting == true)
                        return;
                    
                    // Every event clears the pressed looks first, then dims only the button under
                    // the finger, so sliding off a button restores it.
                    startHeld = false;

                    resetColor(renderer.createButton.tint);
                    resetColor(renderer.joinButton.tint);
                    resetColor(renderer.startButton.tint);
                    if(action == MotionEvent.ACTION_DOWN || 
                       action == MotionEvent.ACTION_POINTER_DOWN ||
                       action == MotionEvent.ACTION_MOVE) {
                        if(renderer.isHostHit(x, y)) dimColor(renderer.createButton.tint);
                        else if(renderer.isJoinHit(x, y)) dimColor(renderer.joinButton.tint);
                        else if(renderer.isStartHit(x, y)) {
                            startHeld = true;
                            dimColor(renderer.startButton.tint);
                        }
                    } else if(action == MotionEvent.ACTION_UP || 
                              action == MotionEvent.ACTION_POINTER_UP) {
                        // ready stays false after a host, join or start tap, and after picking a
                        // host. Only the stale-device path, the no-hit path or restart reopen
                        // input.
                        ready = false;
                        // Hosting tears down any current connection and discovery, then asks the
                        // system to make the adapter discoverable for 300 s. Request code 3
                        // identifies that request in the activity's result callback.
                        if(renderer.isHostHit(x, y)) {
                            renderer.joinButton.tint[3] = 1f;
                            dimColor(renderer.createButton.tint);
                            renderer.startButton.visible = false;
                            bluetooth.disconnect(true, true, null, false);
                            bluetooth.stopThreads();
                            bluetooth.toggleStateReceiver(true);
                            bluetooth.bluetoothAdapter.cancelDiscovery();
                            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                            bluetooth.activity.startActivityForResult(discoverableIntent, 3);
                            //try to start hosting
                        } else if(renderer.isJoinHit(x, y)) {       
                            renderer.createButton.tint[3] = 1f;
                            dimColor(renderer.joinButton.tint);
                            renderer.startButton.visible = false;
                            bluetooth.disconnect(true, true, null, false);
                            bluetooth.stopThreads();
                            bluetooth.toggleStateReceiver(true);                           
                            //try to start joining
                            if(!bluetooth.bluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                bluetooth.activity.startActivityForResult(enableBtIntent, 1);                         
                            } else {
                                bluetooth.bluetoothAdapter.setName(CodeCodec.encode(
                                                                     bluetooth.playerName));
                                if(ContextCompat.checkSelfPermission(bluetooth.activity,
                                                           Manifest.permission.ACCESS_FINE_LOCATION) != 
                                                           PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(bluetooth.activity, 
                                                                new String []{Manifest.permission.ACCESS_FINE_LOCATION}, 
                                                                2);                       
                                } else {                                           
                                    bluetooth.startSearch();
                                }                       
                            }
                        } else if(renderer.isStartHit(x, y)) {
                            // gameStarting is set before startGame so the next frame draws the
                            // start button white instead of pulsing it.
                            gameStarting = true;
                            bluetooth.startGame(true);
                        } else {
                            GameRenderer.Sprite clickedSprite = null;
                            for(GameRenderer.Sprite sprite : renderer.devices) {
                                // Device hit box: buttonWidth wide, with a vertical reach of 1.05
                                // times faceHeight above and below the sprite.
                                if(Math.abs(x - sprite.position[0]) < renderer.buttonWidth/2.0f &&
                                        Math.abs(y - sprite.position[1]) < (renderer.faceHeight)*1.05f) {
                                    clickedSprite = sprite;
                                    break;
                                }          
                            }

                            if(clickedSprite != null) {
                                // A listed host whose device is gone, or whose current name no
                                // longer equals the code it was listed under, is dropped instead
                                // of joined, and input is reopened.
                                if(clickedSprite.device == null || 
                                   !clickedSprite.deviceName.equals(clickedSprite.device.getName())) {
                                    renderer.freeTexture(clickedSprite.texture);
                                    renderer.devices.remove(clickedSprite);
                                    ready = true;
                                    return;
                                }
                                
                                // last prefix character holds the host's game type as a digit of 0-9, A-Z, a-z
                                int hostGameType = clickedSprite.deviceName.charAt(CodeCodec.PREFIX_LENGTH - 1);

                                // Maps the game-type character back to a number: '0'-'9' (48-57) give
                                // 0-9, 'A'-'Z' (65-90) give 10-35, and 'a'-'z' (97-122) give
                                // 36-61. For example 'C' is 67, so 67 - 55 = 12.
                                if(hostGameType < 58) hostGameType -= 48;
                                else if(hostGameType < 91) hostGameType -= 55;
                                else hostGameType -= 61;
                                    
                                // The notice is posted to the main looper, because this code runs
                                // on the GL thread. ready stays false afterwards.
                                if(hostGameType != gameType) {
                                    mainHandler.post(new ShowNotSameGameTask(GameScreen.this));
                                } else {
                                    // Switches to connecting, keeps only the chosen host in
                                    // devices with the other slots freed, and stops its pulse so
                                    // it draws opaque.
                                    renderer.isHosting = false;
                                    renderer.isSearching = false;
                                    renderer.isConnecting = true;
                                    for(GameRenderer.Sprite sprite : renderer.devices) {
                                        if(sprite != clickedSprite)
                                            renderer.freeTexture(sprite.texture);
                                    }
                                    renderer.devices.clear();
                                    renderer.devices.add(clickedSprite);
                                    renderer.selectedDevice = clickedSprite;
                                    clickedSprite.animating = false;
                                    float[] position = clickedSprite.position;
                                    // Stages the dots the same way a finished trip does. For
                                    // center (0,0) and a host at (-0.6,-0.4), dot 1 starts at
                                    // (0.037, 0.025), 80 ms of travel behind center.
                                    for(int i = 0; i < 3; ++i) {
                                        renderer.offsetX[i] = 
                                            (renderer.center[0] - position[0])*(i*80)/1300f;
                                        renderer.offsetY[i] = 
                                            (renderer.center[1] - position[1])*(i*80)/1300f;
                                    }
                                    // Without this reset, the first connecting frame would measure
                                    // elapsed time from an old lastStepTime and jump the dots far
                                    // along.
                                    renderer.lastStepTime = System.currentTimeMillis();
                                    renderer.accumulatedTime = 0;
                                    // The client thread gets the device and its raw code so the
                                    // connection can identify the host.
                                    bluetooth.clientThread = bluetooth.new ClientThread(clickedSprite.device, clickedSprite.deviceName);
                                    bluetooth.clientThread.start();
                                }            
                                return;
                            }    
                            // A tap that hit no button and no host changes nothing, so input
                            // reopens at once.
                            ready = true;
                        }                  
                    }
                }                   
            });
            return true;
        }  
    }
}
