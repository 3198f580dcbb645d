/*
 * Plays a short animated splash screen with OpenGL ES 2.0, then opens the main menu. The activity
 * puts a GLSurfaceView in its layout and passes lifecycle calls to it, and the inner renderer does
 * the rest on the GL thread. Each new EGL context clears assetsLoaded. The next surface change
 * then rebuilds the textures and sprite quads and restarts the timeline. Each frame, the time
 * since startTime drives three text reveals over 1150 ms, then four faces sliding toward a table
 * until 1800 ms. After 2100 ms the view size is copied into the application object and
 * MainMenuActivity replaces this one.
 */
package com.altelix.bhearts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;

import app.util.BufferUtil;

import androidx.appcompat.app.AppCompatActivity;

import engine.graphics.gl.GlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the view and renderer in public fields, and only the view's lifecycle is managed here.
 */
public class SplashActivity extends AppCompatActivity {

	public GLSurfaceView glView;
	public SplashRenderer renderer;
	public FrameLayout rootLayout;

	/**
	 * Adds nothing to the base class handling.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		// The layout supplies the FrameLayout that will hold the GL view; its own children are
		// removed below.
		setContentView(R.layout.activity_game);
		
		this.rootLayout = (FrameLayout) findViewById(R.id.gameFrameLayout);

		glView = new GLSurfaceView(this);

	
		// This has to come before setRenderer, because GLSurfaceView refuses a client version
		// change once a renderer is set. The shaders in onSurfaceCreated need an ES 2.0 context.
		glView.setEGLContextClientVersion(2);

		renderer = new SplashRenderer(this);
		glView.setRenderer(renderer); 
		// Textures are uploaded once per EGL context (see assetsLoaded), so the EGL context is
		// kept across pauses.
		glView.setPreserveEGLContextOnPause(true);
		
		// Clearing the frame leaves the GL view as its only child, stretched to fill it.
		rootLayout.removeAllViews();
		this.rootLayout.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));			
	}	

	/**
	 * GLSurfaceView needs the activity to forward pause, so its render thread stops drawing while
	 * the activity is in the background.
	 */
	public void onPause() {
		if(glView != null)
			this.glView.onPause();
		super.onPause();
	}

	/**
	 * Forwarded after super so the render thread resumes only once the activity is resuming.
	 */
	public void onResume() {
		super.onResume();
		if(glView != null)
			this.glView.onResume();
	}
	
	/**
	 * Runs on the GL thread. It loads all assets on the first surface change of each EGL context,
	 * then draws a timed animation and opens the main menu.
	 */
	public class SplashRenderer implements GLSurfaceView.Renderer {
		
		/**
		 * Used only for its AssetManager when assets are loaded.
		 */
		public Activity activity;

		public SplashRenderer(Activity activity) {
			this.activity = activity;
			
			// The identity matrix lets the background quad skip the aspect-ratio projection, so
			// its -1 to 1 corners fill the whole viewport.
			Matrix.setIdentityM(identityMatrix, 0);
		}
		
		/**
		 * A quad with a center position. The quad's vertices are centered on the origin and moved
		 * to position when drawn.
		 */
		public class Sprite {
			public VertexData texture;
			/**
			 * Read on every draw, and changeable in place: the single face sprite has this array
			 * overwritten four times per frame.
			 */
			public float[] position;
			
			/**
			 * Set once a text sprite's full-width quad has been built after its reveal, so that
			 * quad is not rebuilt every frame.
			 */
			public boolean finished = false;
			
			public Sprite(VertexData texture, float[] position) {
				this.texture = texture;
				this.position = position;
			}
		}
		
		public Sprite tableSprite;
		public Sprite faceSprite;
		public Sprite bluetoothSprite;
		public Sprite offlineSprite;
		public Sprite multiplayerSprite;
		public Sprite gamesSprite;
		public Sprite exclamationSprite;
		
		/**
		 * Four entries, filled in onSurfaceChanged relative to the table: index 0 above, 1 right,
		 * 2 below, 3 left.
		 */
		public float[][] faceStartPositions = new float[4][];
		public float[][] faceEndPositions = new float[4][];
		
		public int positionAttrib, texCoordAttrib;
		public int matrixUniform, colorUniform, textureUnitUniform;
		
		public final float[] identityMatrix = new float[16];
		/**
		 * Scratch matrix, rebuilt from projectionMatrix on every sprite draw.
		 */
		public final float[] mvpMatrix = new float[16];
		/**
		 * Set in onSurfaceChanged; maps x from -1 to 1 and y from -h/w to h/w.
		 */
		public final float[] projectionMatrix = new float[16];

		public VertexData backgroundTexture;
		public int program;
		
		/**
		 * Time in milliseconds that every animation phase in onDrawFrame is measured from.
		 */
		public long startTime;
		
		/**
		 * Sprite widths are in projection units, where the full view width is 2. The three text
		 * widths are reused by onDrawFrame to rebuild the reveal quads.
		 */
		public float faceWidth = 0.26501998f;
		public float offlineWidth = 0.5319f;
		public float gamesWidth = 0.5427f;
		public float exclamationWidth = 0.072f;
		
		/**
		 * Set by the matching loaders from each bitmap's aspect ratio, and read by the reveal code
		 * in onDrawFrame.
		 */
		public float offlineHeight;
		public float multiplayerHeight;
		public float gamesHeight;
		
		/**
		 * Indexed by slot number. The slot number is also passed to Textures.loadTexture and
		 * stored as VertexData.textureSlot. The eight loads use slots 0 to 7.
		 */
		public int[] textureIds = new int[32];
		/**
		 * True means the slot is available. Every entry is set to true at the start of each load
		 * pass.
		 */
		public boolean[] slotFree = new boolean[32]; 
		
		/**
		 * Last surface size in pixels, handed to the application object before the main menu
		 * opens.
		 */
		public int viewWidth;
		public int viewHeight;
		
		/**
		 * assetsLoaded is true only after every asset in a pass has loaded. startPending restarts
		 * the timeline on the next frame. transitionStarted keeps the main menu from being started
		 * twice.
		 */
		public boolean assetsLoaded = false;
		public boolean startPending = true;
		public boolean transitionStarted = false;
		
		public final VertexData loadBackground(InputStream io) throws IOException {		
			VertexData result = new VertexData();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Turning off density scaling keeps the bitmap at the asset's own pixel size when it
			// is uploaded.
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);
			// The stream is closed here, so callers pass a freshly opened stream and must not
			// reuse it.
			io.close();
			
			// Two triangles covering the square from -1 to 1. T is 1 on the bottom edge and 0 on
			// the top, so the top bitmap row appears at the top.
			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-1f,  -1f, 0.f, 1f,
					1f,   -1f, 1f, 1f,
					1f,    1f, 1f, 0f,

					-1f,  -1f, 0f, 1f,
					1f,    1f, 1f, 0f, 
					-1f,   1f, 0f, 0f, 
			};

			// 6 vertices of 4 floats give 24 floats, so 96 bytes at 4 bytes each.
			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);		

			// The slot number serves both as the index into textureIds and as the value bound
			// later by Textures.bindTextureUnit.
			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			// The GL texture has the pixels by this point, so the bitmap's memory is released.
			bitmap.recycle();
			
			return result;
		}
		
		public final VertexData loadFace(InputStream io) throws IOException {		
			VertexData result = new VertexData();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);
			io.close();
			// Height keeps the bitmap's aspect ratio. For example, a 100×100 image gives a height
			// equal to faceWidth, 0.26501998.
			final float height = faceWidth * bitmap.getHeight() / bitmap.getWidth();
			
			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-faceWidth / 2.f,  -height / 2.f, 0.f, 1f,
					faceWidth / 2.f,   -height / 2.f, 1f, 1f,
					faceWidth / 2.f,    height / 2.f, 1f, 0f,

					-faceWidth / 2.f,  -height / 2.f, 0f, 1f,
					faceWidth / 2.f,    height / 2.f, 1f, 0f, 
					-faceWidth / 2.f,   height / 2.f, 0f, 0f, 
			};

			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);	
			result.width = faceWidth;
			result.height = height;

			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			bitmap.recycle();
			
			return result;
		}
		
		public final VertexData loadOffline(InputStream io) throws IOException {		
			VertexData result = new VertexData();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);
			io.close();
			final float width = offlineWidth;
			// The height is also stored for the reveal quads. For example, a 400×100 bitmap gives
			// 0.5319 × 100 / 400 = 0.132975.
			final float height = offlineHeight = width * bitmap.getHeight() / bitmap.getWidth();

			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-width / 2.f,  -height / 2.f, 0.f, 1f,
					width / 2.f,   -height / 2.f, 1f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f,

					-width / 2.f,  -height / 2.f, 0f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f, 
					-width / 2.f,   height / 2.f, 0f, 0f, 
			};

			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);	
			result.width = width;
			result.height = height;

			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			bitmap.recycle();

			return result;
		}
		
		public final VertexData loadMultiplayer(InputStream io) throws IOException {		
			VertexData result = new VertexData();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);
			io.close();
			// This width is hard-coded. The multiplayer reveal in onDrawFrame repeats it as its
			// ±0.45 edges and its 0.9 scale.
			final float width = 0.9f;
			final float height = multiplayerHeight = bitmap.getHeight() * width / bitmap.getWidth();

			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-width / 2.f,  -height / 2.f, 0.f, 1f,
					width / 2.f,   -height / 2.f, 1f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f,

					-width / 2.f,  -height / 2.f, 0f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f, 
					-width / 2.f,   height / 2.f, 0f, 0f, 
			};

			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);	
			result.width = width;
			result.height = height;

			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			bitmap.recycle();

			return result;
		}
		
		public final VertexData loadGames(InputStream io) throws IOException {		
			VertexData result = new VertexData();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);
			io.close();
			final float width = gamesWidth;
			final float height = gamesHeight = width * bitmap.getHeight() / bitmap.getWidth();

			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-width / 2.f,  -height / 2.f, 0.f, 1f,
					width / 2.f,   -height / 2.f, 1f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f,

					-width / 2.f,  -height / 2.f, 0f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f, 
					-width / 2.f,   height / 2.f, 0f, 0f, 
			};

			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);	
			result.width = width;
			result.height = height;

			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			bitmap.recycle();

			return result;
		}
		
		public final VertexData loadExclamation(InputStream io) throws IOException {		
			VertexData result = new VertexData();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);
			io.close();
			final float width = exclamationWidth;
			// The height is computed only for the quad and the returned VertexData; no field keeps
			// it.
			final float height = width * bitmap.getHeight() / bitmap.getWidth();

			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-width / 2.f,  -height / 2.f, 0.f, 1f,
					width / 2.f,   -height / 2.f, 1f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f,

					-width / 2.f,  -height / 2.f, 0f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f, 
					-width / 2.f,   height / 2.f, 0f, 0f, 
			};

			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);	
			result.width = width;
			result.height = height;

			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			bitmap.recycle();

			return result;
		}
		
		public final VertexData loadBluetooth(InputStream io) throws IOException {		
			VertexData result = new VertexData();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);
			io.close();
			// Wider than the view's 2-unit width allows by 0.125, so the left and right edges may
			// be clipped.
			final float width = 1.125f;
			final float height = bitmap.getHeight() * width / bitmap.getWidth();

			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-width / 2.f,  -height / 2.f, 0.f, 1f,
					width / 2.f,   -height / 2.f, 1f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f,

					-width / 2.f,  -height / 2.f, 0f, 1f,
					width / 2.f,    height / 2.f, 1f, 0f, 
					-width / 2.f,   height / 2.f, 0f, 0f, 
			};

			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);	
			result.width = width;
			result.height = height;

			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			bitmap.recycle();

			return result;
		}
		
		public final VertexData loadTable(InputStream io) throws IOException {		
			VertexData result = new VertexData();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeStream(io, null, options);		
			io.close();

			// A fixed 0.7-unit square, whatever the bitmap's aspect ratio. The width and height
			// below match it.
			final float[] vertices = {
					// Order of coordinates: X, Y, S, T
					-0.35f,  -0.35f, 0.f, 1f,
					0.35f,   -0.35f, 1f, 1f,
					0.35f,    0.35f, 1f, 0f,

					-0.35f,  -0.35f, 0f, 1f,
					0.35f,    0.35f, 1f, 0f, 
					-0.35f,   0.35f, 0f, 0f, 
			};

			result.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);	
			result.width = 0.7f;
			result.height = 0.7f;

			int slot = allocateTextureSlot();
			result.textureSlot = slot;
			textureIds[slot] = Textures.loadTexture(bitmap, slot);
			bitmap.recycle();

			return result;
		}
		
		// Claims the first free texture slot, or returns -1 if none is left
		public final int allocateTextureSlot() {
			// A -1 result would make textureIds[slot] in callers throw
			// ArrayIndexOutOfBoundsException. Slots are never freed here.
			for (int i = 0; i < slotFree.length; i++) {				
				// The first slot still marked free wins, so each load pass hands out slots in load
				// order starting from 0.
				if (slotFree[i]) {				
					slotFree[i] = false;		
					return i;
				}
			}

			return -1;
		}
		
		public final void drawSprite(Sprite sprite) {			
			float[] position = sprite.position;
		
			GLES20.glUseProgram(program);			
			// Writes projection × translation into mvpMatrix, which moves the origin-centered quad
			// to the sprite's position.
			Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, position[0], position[1], 0.0f);
			GLES20.glUniformMatrix4fv(matrixUniform, 1, false, mvpMatrix, 0);

			GlHelper.bindTextureVertices(sprite.texture.buffer, positionAttrib, texCoordAttrib);
			Textures.bindTextureUnit(textureUnitUniform, textureIds, sprite.texture.textureSlot);

			// White leaves the sampled texture color unchanged, because the fragment shader
			// multiplies by this color.
			GLES20.glUniform4fv(colorUniform, 1, Colors.white, 0);

			// Draws six vertices as two triangles from the buffer bound above.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);				
		}
		
		public final void drawSpriteRotated(Sprite sprite, float angle) {			
			float[] position = sprite.position;
		
			GLES20.glUseProgram(program);			
			Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, position[0], position[1], 0.0f);
			// The rotation comes after the translation in the matrix, so it applies to the quad
			// first. The sprite spins about its own center, by angle degrees about the z axis.
			Matrix.rotateM(mvpMatrix, 0, angle, 0f, 0f, 1f);
			GLES20.glUniformMatrix4fv(matrixUniform, 1, false, mvpMatrix, 0);

			GlHelper.bindTextureVertices(sprite.texture.buffer, positionAttrib, texCoordAttrib);
			Textures.bindTextureUnit(textureUnitUniform, textureIds, sprite.texture.textureSlot);

			GLES20.glUniform4fv(colorUniform, 1, Colors.white, 0);

			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);				
		}
		
		public void onDrawFrame(GL10 gl) {
			// The clear color is white, set in onSurfaceCreated.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			
			long currentTime = System.currentTimeMillis();
			// Set by onSurfaceChanged, so each surface change restarts the whole timeline from
			// zero.
			if(startPending) {
				startTime = currentTime;
				startPending = false;
				// A restarted reveal must build the full quads again when it ends.
				offlineSprite.finished = multiplayerSprite.finished = gamesSprite.finished = false;
			}
			
			{
				// The background is drawn first with the identity matrix, so it fills the viewport
				// behind everything else.
				FloatBuffer data = backgroundTexture.buffer;
				int textureUnit = backgroundTexture.textureSlot;
				GLES20.glUseProgram(program);			
				GLES20.glUniformMatrix4fv(matrixUniform, 1, false, identityMatrix, 0);
				GlHelper.bindTextureVertices(data, positionAttrib, texCoordAttrib);
				Textures.bindTextureUnit(textureUnitUniform, textureIds, textureUnit);
				GLES20.glUniform4fv(colorUniform, 1, Colors.white, 0);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);			
			}
			
			// The bluetooth sprite has no animation and is drawn at its loaded quad every frame.
			drawSprite(bluetoothSprite);
			
			float offlineRevealSpan = 0.66f;
			// A float so the reveal ratio is computed in floating point.
			float revealDuration = 1150;
			// The text sprites are revealed from left to right during the first 1150 ms
			{
				long elapsed = currentTime - startTime;

				long duration = 1150;				
				if (elapsed < duration) {
					// The ratio starts from 0.34 at elapsed 0. The 0.34 start plus the 0.66 span
					// is 1, the width of the full quad built after the reveal.
					float ratio = BufferUtil.mulDivAdd(elapsed, offlineRevealSpan, revealDuration, 0.34f);
					
					// The right edge and the S coordinate both follow ratio. The texture is
					// cropped from the left rather than squeezed. For example, at ratio 0.5 the
					// left half of the image shows at its normal size.
					float vertices[] = {
							// Order of coordinates: X, Y, S, T
							-offlineWidth / 2.f,  			-offlineHeight / 2.f, 		0.f, 		1f,
							-offlineWidth / 2.f + ratio*offlineWidth,   	-offlineHeight / 2.f, 		ratio, 		1f,
							-offlineWidth / 2.f + ratio*offlineWidth,    	 offlineHeight / 2.f, 		ratio, 		0f,

							-offlineWidth / 2.f,  	 		-offlineHeight / 2.f, 		0f, 		1f,
							-offlineWidth / 2.f + ratio*offlineWidth,    	 offlineHeight / 2.f, 		ratio, 		0f, 
							-offlineWidth / 2.f,   	 		 offlineHeight / 2.f, 		0f, 		0f, 
					};

					// While the reveal runs, a new direct buffer replaces the sprite's buffer on
					// every frame.
					offlineSprite.texture.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);
				} else {
					// Builds the full-width quad only once per timeline. The flag is cleared again
					// when startPending restarts the timeline.
					if(!offlineSprite.finished) {
						float vertices[] = {
								// Order of coordinates: X, Y, S, T
								-offlineWidth / 2.f,  			 -offlineHeight / 2.f, 		0.f, 		1f,
								offlineWidth / 2.f,   			 -offlineHeight / 2.f, 		1f, 		1f,
								offlineWidth / 2.f,    			  offlineHeight / 2.f, 		1f, 		0f,

								-offlineWidth / 2.f,  	 		 -offlineHeight / 2.f, 		0f, 		1f,
								offlineWidth / 2.f,    			  offlineHeight / 2.f, 		1f, 		0f, 
								-offlineWidth / 2.f,   	 		  offlineHeight / 2.f, 		0f, 		0f, 
						};

						offlineSprite.texture.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);
						offlineSprite.finished = true;
					}
				}
			}
			
			drawSprite(offlineSprite);
			
			{
				long elapsed = currentTime - startTime;

				long duration = 1150;
				
				if (elapsed < duration) {
					// Starts at 0.2 and grows by 0.8 over the same 1150 ms, so it also ends at the
					// full width.
					float ratio = BufferUtil.mulDivAdd(elapsed, 0.8f, revealDuration, 0.2f);
					
					// -0.45 and 0.9 match the fixed width 0.9 used in loadMultiplayer.
					float vertices[] = {
							// Order of coordinates: X, Y, S, T
							-0.45f,  			-multiplayerHeight / 2.f, 		0.f, 		1f,
							-0.45f + ratio*0.9f,   	-multiplayerHeight / 2.f, 		ratio, 		1f,
							-0.45f + ratio*0.9f,    	 multiplayerHeight / 2.f, 		ratio, 		0f,

							-0.45f,  	 		-multiplayerHeight / 2.f, 		0f, 		1f,
							-0.45f + ratio*0.9f,    	 multiplayerHeight / 2.f, 		ratio, 		0f, 
							-0.45f,   	 		 multiplayerHeight / 2.f, 		0f, 		0f, 
					};

					multiplayerSprite.texture.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);
				} else {
					if(!multiplayerSprite.finished) {
						float vertices[] = {
								// Order of coordinates: X, Y, S, T
								-0.45f,  			 -multiplayerHeight / 2.f, 		0.f, 		1f,
								0.45f,   			 -multiplayerHeight / 2.f, 		1f, 		1f,
								0.45f,    			  multiplayerHeight / 2.f, 		1f, 		0f,

								-0.45f,  	 		 -multiplayerHeight / 2.f, 		0f, 		1f,
								0.45f,    			  multiplayerHeight / 2.f, 		1f, 		0f, 
								-0.45f,   	 		  multiplayerHeight / 2.f, 		0f, 		0f, 
						};

						multiplayerSprite.texture.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);
						multiplayerSprite.finished = true;
					}
				}
			}
			
			drawSprite(multiplayerSprite);
			
			{
				long elapsed = currentTime - startTime;

				long duration = 1150;
				
				if (elapsed < duration) {
					// Starts at 0.325; 0.325 plus 0.675 is 1, matching the full quad in the else
					// branch.
					float ratio = BufferUtil.mulDivAdd(elapsed, 0.675f, revealDuration, 0.325f);
					
					float vertices[] = {
							// Order of coordinates: X, Y, S, T
							-gamesWidth / 2.f,  			-gamesHeight / 2.f, 		0.f, 		1f,
							-gamesWidth / 2.f + ratio*gamesWidth,   	-gamesHeight / 2.f, 		ratio, 		1f,
							-gamesWidth / 2.f + ratio*gamesWidth,    	 gamesHeight / 2.f, 		ratio, 		0f,

							-gamesWidth / 2.f,  	 		-gamesHeight / 2.f, 		0f, 		1f,
							-gamesWidth / 2.f + ratio*gamesWidth,    	 gamesHeight / 2.f, 		ratio, 		0f, 
							-gamesWidth / 2.f,   	 		 gamesHeight / 2.f, 		0f, 		0f, 
					};

					gamesSprite.texture.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);
				} else {
					if(!gamesSprite.finished) {
						float vertices[] = {
								// Order of coordinates: X, Y, S, T
								-gamesWidth / 2.f,  			 -gamesHeight / 2.f, 		0.f, 		1f,
								gamesWidth / 2.f,   			 -gamesHeight / 2.f, 		1f, 		1f,
								gamesWidth / 2.f,    			  gamesHeight / 2.f, 		1f, 		0f,

								-gamesWidth / 2.f,  	 		 -gamesHeight / 2.f, 		0f, 		1f,
								gamesWidth / 2.f,    			  gamesHeight / 2.f, 		1f, 		0f, 
								-gamesWidth / 2.f,   	 		  gamesHeight / 2.f, 		0f, 		0f, 
						};

						gamesSprite.texture.buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4), vertices);
						gamesSprite.finished = true;
					}
				}
			}
			
			drawSprite(gamesSprite);
			// The exclamation mark is not revealed and shows from the first frame, just right of
			// the games text.
			drawSprite(exclamationSprite);		
			
			// The table is drawn before the faces, so the faces appear on top of it.
			drawSprite(tableSprite);


			// The four faces slide in towards the table, then the main menu is opened
			{

				long elapsed = currentTime - startTime;
				long duration = 650;
				
				long delay = 1150L;
				
				// Up to and including 1150 ms no face is drawn. From then until 1800 ms they
				// slide, and afterwards they stay at their end positions.
				if(elapsed > delay) {
					if (elapsed < delay + duration) {
						// Linear progress through the 650 ms slide. For example, at elapsed = 1475
						// the ratio is (1475 − 1150) / 650 = 0.5, so each face sits halfway
						// between its start and end positions.
						float ratio = (elapsed - delay) / (float)duration;
						
						// One sprite serves all four faces. Its position array is overwritten
						// before each draw, and each draw reads the values at once, so this order
						// matters.
						float[] pos = faceSprite.position;						
						pos[0] = ratio * faceEndPositions[0][0] + (1 - ratio) * faceStartPositions[0][0];
						pos[1] = ratio * faceEndPositions[0][1] + (1 - ratio) * faceStartPositions[0][1];
						drawSprite(faceSprite);

						pos = faceSprite.position;						
						pos[0] = ratio * faceEndPositions[1][0] + (1 - ratio) * faceStartPositions[1][0];
						pos[1] = ratio * faceEndPositions[1][1] + (1 - ratio) * faceStartPositions[1][1];
						// The faces at indices 0, 1, 2 and 3 are drawn at 0, -90, 180 and 90
						// degrees.
						drawSpriteRotated(faceSprite, -90);

						pos = faceSprite.position;						
						pos[0] = ratio * faceEndPositions[2][0] + (1 - ratio) * faceStartPositions[2][0];
						pos[1] = ratio * faceEndPositions[2][1] + (1 - ratio) * faceStartPositions[2][1];
						drawSpriteRotated(faceSprite, 180);

						pos = faceSprite.position;						
						pos[0] = ratio * faceEndPositions[3][0] + (1 - ratio) * faceStartPositions[3][0];
						pos[1] = ratio * faceEndPositions[3][1] + (1 - ratio) * faceStartPositions[3][1];
						drawSpriteRotated(faceSprite, 90);
					} else {
						// The slide is over, so the faces sit at their end positions until the
						// activity finishes.
						float pos[];
						
						pos = faceSprite.position;	
						pos[0] = faceEndPositions[0][0];
						pos[1] = faceEndPositions[0][1];
						drawSprite(faceSprite);	
						
						pos = faceSprite.position;	
						pos[0] = faceEndPositions[1][0];
						pos[1] = faceEndPositions[1][1];
						drawSpriteRotated(faceSprite, -90);	
						
						pos = faceSprite.position;	
						pos[0] = faceEndPositions[2][0];
						pos[1] = faceEndPositions[2][1];
						drawSpriteRotated(faceSprite, 180);	
						
						pos = faceSprite.position;	
						pos[0] = faceEndPositions[3][0];
						pos[1] = faceEndPositions[3][1];
						drawSpriteRotated(faceSprite, 90);	
						
						// Frames keep rendering after the transition begins, so the flag keeps the
						// main menu from starting more than once. The 2100 ms check adds a pause
						// of about 300 ms after the slide ends at 1800 ms.
						if(!transitionStarted && currentTime - startTime > 2100) {
							transitionStarted = true;
							
							Activity activity = SplashActivity.this;
							
							int[] viewSize = {viewWidth, viewHeight};
							// The application context is cast to ThisApp, and its screenSize array
							// is overwritten in place with the view's pixel size.
							ThisApp app = (ThisApp) activity.getApplicationContext();
							int[] screenSize = app.screenSize;
							screenSize[0] = viewSize[0];
							screenSize[1] = viewSize[1];
							
							Intent intent = new Intent(activity, MainMenuActivity.class);						
							activity.startActivity(intent);
							// Called on the GL thread. Finishing the splash activity keeps it out
							// of the back stack behind the main menu.
							activity.finish();		
						}
					}
				}
			}	
			
		}
		
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Makes the viewport match the new surface size, which changes on rotation and other
			// resizes.
			GLES20.glViewport(0, 0, width, height);
			
			viewWidth = width;
			viewHeight = height;

			// For example, a 1080×1920 surface gives a ratio of about 1.778, so y spans -1.778 to
			// 1.778. Both axes then share one unit, and squares stay square.
			final float ratio = (float) height / width;		
			Matrix.orthoM(projectionMatrix, 0, -1, +1, -ratio, ratio, -1, 1);			
			
			// Assets are loaded here, not in the constructor, because texture upload needs the GL
			// context current on the GL thread. assetsLoaded limits loading to the first
			// successful pass in each EGL context.
			if(!assetsLoaded) {
				// Every slot is freed before reloading, so slots restart at 0 and the old ids in
				// textureIds are overwritten.
				for (int i = 0; i < slotFree.length; i++) {				
					slotFree[i] = true;				
				}

				AssetManager assetManager = this.activity.getAssets();

				// If any asset fails to open or decode, assetsLoaded stays false, and the next
				// onSurfaceChanged runs the whole pass again.
				try {
					// Background
					{
						// Assets load in this order, so the background takes slot 0 and the
						// exclamation mark slot 7.
						InputStream io = assetManager.open("common/wooden-background.jpg");
						backgroundTexture = loadBackground(io);
					}
					
					// Table and faces
					{
						InputStream io = assetManager.open("splash_screen/brown-table.png");
						VertexData vertexData = loadTable(io);
						// The table's position must exist before the face positions below are
						// derived from it.
						tableSprite = new Sprite(vertexData, new float[]{0f, -0.5f});
						
						// Loaded once; onDrawFrame draws this one sprite four times from
						// faceStartPositions and faceEndPositions.
						io = assetManager.open("connection/smiling-face.png");
						vertexData = loadFace(io);
						faceSprite = new Sprite(vertexData, new float[]{0f, 0f});
						
						float tablePos[] = tableSprite.position;
						
						// Each start is 1 unit from the table center. For example, with the table
						// at (0, -0.5), face 0 starts at (0, 0.5).
						faceStartPositions[0] = new float[]{tablePos[0], tablePos[1] + 1f};
						faceStartPositions[1] = new float[]{tablePos[0] + 1f, tablePos[1]};
						faceStartPositions[2] = new float[]{tablePos[0], tablePos[1] - 1f};
						faceStartPositions[3] = new float[]{tablePos[0] - 1f, tablePos[1]};

						// Each end is 0.175 units from the table center, so face 0 ends at (0,
						// -0.325).
						faceEndPositions[0] = new float[]{tablePos[0], tablePos[1] + 0.175f};
						faceEndPositions[1] = new float[]{tablePos[0] + 0.175f, tablePos[1]};
						faceEndPositions[2] = new float[]{tablePos[0], tablePos[1] - 0.175f};
						faceEndPositions[3] = new float[]{tablePos[0] - 0.175f, tablePos[1]};
					}
										
					
					// Bluetooth
					{
						InputStream io = assetManager.open("splash_screen/bluetooth.png");
						VertexData vertexData = loadBluetooth(io);
						// Text sprites are stacked down the upper half: bluetooth at 0.75, then
						// offline, multiplayer and games at 0.5, 0.3 and 0.1.
						bluetoothSprite = new Sprite(vertexData, new float[]{0f, 0.75f});
					}
					
					{
						InputStream io = assetManager.open("splash_screen/offline.png");
						VertexData vertexData = loadOffline(io);
						offlineSprite = new Sprite(vertexData, new float[]{0f, 0.5f});
					}
					
					{
						InputStream io = assetManager.open("splash_screen/multiplayer.png");
						VertexData vertexData = loadMultiplayer(io);
						multiplayerSprite = new Sprite(vertexData, new float[]{0f, 0.3f});
					}
					
					{
						InputStream io = assetManager.open("splash_screen/games.png");
						VertexData vertexData = loadGames(io);
						gamesSprite = new Sprite(vertexData, new float[]{0f, 0.1f});
					}
					
					{
						InputStream io = assetManager.open("splash_screen/exclamation.png");
						VertexData vertexData = loadExclamation(io);
						// With gamesWidth 0.5427 the x is 0.27135 + 0.07 = 0.34135, just past the
						// right edge of the games text on the same line.
						exclamationSprite = new Sprite(vertexData, new float[]{gamesWidth/2 + 0.07f, 0.1f});
					}
					
					// Reached only when every load above succeeded.
					assetsLoaded = true;
				} catch (IOException e) {
					
				} 
			}

			// Runs on every surface change, even when no assets were loaded, so rotation or
			// resizing replays the splash from the start.
			startPending = true;
		}

		public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
			// A new context has lost the textures, so the next onSurfaceChanged loads them again.
			assetsLoaded = false;
			// White clear color; the background quad covers it on every frame.
			GLES20.glClearColor(1f, 1f, 1f, 1f);

			// Nothing is culled or depth-tested, so draw order alone decides which sprite covers
			// which.
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);

			// Standard alpha blending, so transparent PNG pixels show what was drawn before them.
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// Passes texture coordinates through and transforms each position by u_Matrix, the
			// projection-translation matrix or the identity.
			final String vertexShader = 
					"uniform mat4 u_Matrix;\n"
							+ "\n"
							+ "attribute vec4 a_Position;  \n"
							+ "attribute vec2 a_TextureCoordinates;\n"
							+ "\n"
							+ "varying vec2 v_TextureCoordinates;\n"
							+ "\n"
							+ "void main()                    \n"
							+ "{                            \n" 
							+ "    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n"
							+ "    gl_Position = u_Matrix * a_Position;    \n" 
							+ "}";

			// Samples the bound texture and multiplies by u_Color.
			final String fragmentShader = 
					"precision mediump float; \n" 
							+ "      \t \t\t\t\t\n" 
							+ "uniform sampler2D u_TextureUnit;\n"
							+ "uniform vec4 u_Color;\n"
							+ "\n"
							+ "varying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n" 
							+ "  \n" 
							+ "void main() {\n"
							+ "    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n"
							+ "}";

			// Built again for each new context, since a program from a lost context cannot be
			// used.
			program = GlHelper.buildProgram(vertexShader, fragmentShader);

			// The draw methods and onDrawFrame read these locations, so they must be fetched from
			// the current program.
			matrixUniform = GLES20.glGetUniformLocation(program, "u_Matrix");	
			colorUniform = GLES20.glGetUniformLocation(program, "u_Color");	
			textureUnitUniform = GLES20.glGetUniformLocation(program, "u_TextureUnit");

			positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
			texCoordAttrib = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
		}
	}

}
