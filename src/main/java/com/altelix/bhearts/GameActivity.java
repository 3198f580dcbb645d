/*
 * Shows a per-difficulty Hearts statistics table drawn with OpenGL ES 2.0. onCreate reads wins,
 * draws, losses and games for each level from SQLite and derives a rounded win rate. It hands the
 * three rows to a renderer running on the GLSurfaceView's thread. The renderer builds its textures
 * and layout on the first surface change of each EGL context, then redraws every quad each frame.
 * Touches are converted to the renderer's GL coordinates and queued onto the GL thread, where they
 * tint the reset button. A release over that button posts a StatsResetDialog to the main thread
 * and disables touches until onResume.
 */
package com.altelix.bhearts;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import engine.graphics.gl.GlHelper;

import app.ui.StatsResetDialog;
import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;
import hearts.storage.StatisticsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends AppCompatActivity {
	public StatisticsHelper databaseHelper;
	public GLSurfaceView glSurfaceView;
	public GameRenderer renderer;
	public Handler handler;
	public FrameLayout gameFrameLayout;
	public GameTouchListener touchListener;
	/**
	 * Cleared on the GL thread when the reset dialog is posted and set again in onResume. Queued
	 * touches do nothing while it is false.
	 */
	public boolean resumed = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		databaseHelper = new StatisticsHelper(this);

		handler = new android.os.Handler();

		gameFrameLayout = (FrameLayout) findViewById(R.id.gameFrameLayout);
		glSurfaceView = new GLSurfaceView(this);
		glSurfaceView.setEGLContextClientVersion(2);

		// Read wins, draws, losses, games and win rate for each difficulty level.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Row i holds level levels[i]: index 0 wins, 1 draws, 2 losses, 3 games, 4 win rate as a
		// whole percent.
		int[][] stats = new int[3][5];
		String[] levels = {"Easy", "Medium", "Hard"};
		for (int i = 0; i < levels.length; i++) {
			// Selects the row whose Level column equals the level name, and reads only the first
			// matching row.
			Cursor cursor = db.rawQuery("SELECT * FROM " + databaseHelper.statisticsTableName + " WHERE Level = '" + levels[i] + "'", null);
			cursor.moveToFirst();
			stats[i][0] = cursor.getInt(cursor.getColumnIndex("NumberOfWins"));
			stats[i][1] = cursor.getInt(cursor.getColumnIndex("NumberOfDraws"));
			stats[i][2] = cursor.getInt(cursor.getColumnIndex("NumberOfLosses"));
			stats[i][3] = cursor.getInt(cursor.getColumnIndex("NumberOfGames"));
			cursor.close();
			// Rounded percentage, for example 2 wins in 3 games gives 66.67, stored as 67. A level
			// with zero games stores 0 rather than dividing by zero.
			stats[i][4] = stats[i][3] == 0 ? 0 : Math.round(stats[i][0] * 100f / stats[i][3]);
		}
		// The database is closed before the renderer exists, so the renderer only sees the copied
		// int rows and never queries the table.
		db.close();

		// The renderer keeps these array references, so later reads see the numbers as they were
		// loaded here.
		renderer = new GameRenderer(this, stats[0], stats[1], stats[2]);
		glSurfaceView.setRenderer(renderer);
		// Textures are created once per EGL context (see layoutReady), so the screen relies on the
		// EGL context surviving pauses.
		glSurfaceView.setPreserveEGLContextOnPause(true);
		// Clearing the frame first leaves the GL surface as its only child, filling the whole
		// frame.
		gameFrameLayout.removeAllViews();
		gameFrameLayout.addView(glSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		touchListener = new GameTouchListener();
		glSurfaceView.setOnTouchListener(touchListener);
	}

	@Override
	public void onPause() {
		if (glSurfaceView != null) {
			// Pauses the GL thread; with the context preserved, the textures built in
			// onSurfaceChanged can still be valid on resume.
			glSurfaceView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables touch handling that was switched off when the reset dialog was posted.
		resumed = true;
		if (glSurfaceView != null) {
			glSurfaceView.onResume();
		}
	}

	public class GameTouchListener implements View.OnTouchListener {
		public int activePointerId = -1; // The ID of the pointer used for controlling the game. Pointers with different IDs are ignored.

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event == null)
				return false;

			int index = event.getActionIndex();
			// Maps the pixel x to GL x in -1..1, for example 540 on a 1080 px wide view gives 0.
			final float x = event.getX(index) / glSurfaceView.getWidth() * 2 - 1;
			// Flips y so up is positive and scales it by aspectRatio to match the projection's
			// -aspectRatio..aspectRatio range. For example, with aspectRatio 1.778, pixel y 0
			// gives 1.778, the top edge.
			final float y = -(event.getY(index) / glSurfaceView.getHeight() * 2 - 1) * renderer.aspectRatio;
			final int action = event.getActionMasked();
			// Only the first finger of a gesture claims control; later ACTION_POINTER_DOWN events
			// do not change activePointerId.
			if (action == MotionEvent.ACTION_DOWN)
				activePointerId = event.getPointerId(event.getActionIndex());

			// Events from other fingers are still consumed, so the view keeps receiving the rest
			// of the gesture.
			if (event.getPointerId(event.getActionIndex()) != activePointerId)
				return true; // Ignore pointer event.

			// The work runs on the GL thread, the same thread that reads tint in onDrawFrame. Only
			// the captured finals x, y and action are used there, not the MotionEvent.
			glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// This is a reference comparison: tint is set to that exact array in
					// onSurfaceChanged only when all three levels have zero games.
					if (!resumed || renderer.tint == Colors.translucentWhite)
						return; // Ignore touches while paused, while the reset dialog is pending, or when there is nothing to reset.

					switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
						case MotionEvent.ACTION_MOVE: {
							// Gives a pressed look: gray while the finger is over the button,
							// white again once it slides off.
							if (renderer.isResetHit(x, y))
								renderer.tint = Colors.gray;
							else
								renderer.tint = Colors.white;
							break;
						}
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP: {
							// Any release restores the normal tint, whether or not it lands on the
							// button.
							renderer.tint = Colors.white;
							if (renderer.isResetHit(x, y)) {
								// Cleared before posting, so any touches already queued are
								// ignored until onResume runs.
								resumed = false;
								// The handler was created on the main thread in onCreate, so the
								// dialog runs on the UI thread, not the GL thread.
								handler.post(new StatsResetDialog(GameActivity.this));
							}
							break;
						}
					}
				}
			});

			return true;
		}
	}

	/**
	 * Every method here issues GL calls or allocates textures and must run on the GL thread. The
	 * touch listener reaches it through queueEvent.
	 */
	public static class GameRenderer implements GLSurfaceView.Renderer {
		public final float[] baseMatrix = new float[16];
		/**
		 * Scratch matrix that each drawQuad call overwrites with the projection translated to the
		 * quad's centre. It is the full matrix sent to u_Matrix.
		 */
		public final float[] modelViewMatrix = new float[16];
		/**
		 * Orthographic projection with x in -1..1 and y in -aspectRatio..aspectRatio, so one GL
		 * unit has the same pixel length on both axes.
		 */
		public final float[] projectionMatrix = new float[16];
		public Activity activity;
		/**
		 * The program id and the shader locations below are filled in by onSurfaceCreated for each
		 * new context.
		 */
		public int programId;
		public int mvpMatrixLocation;
		public int colorLocation;
		public int textureUnitLocation;
		public int positionLocation;
		public int texCoordLocation;

		public VertexData titleTexture;
		public VertexData easyLabelTexture;
		public VertexData mediumLabelTexture;
		public VertexData hardLabelTexture;
		public VertexData resetButtonTexture;
		public VertexData backgroundTexture;
		public VertexData winsLabelTexture;
		public VertexData drawsLabelTexture;
		public VertexData lossesLabelTexture;
		public VertexData gamesLabelTexture;
		public VertexData winRateLabelTexture;
		public VertexData easyWinsTexture;
		public VertexData mediumWinsTexture;
		public VertexData hardWinsTexture;
		public VertexData easyDrawsTexture;
		public VertexData mediumDrawsTexture;
		public VertexData hardDrawsTexture;
		public VertexData easyLossesTexture;
		public VertexData mediumLossesTexture;
		public VertexData hardLossesTexture;
		public VertexData easyGamesTexture;
		public VertexData mediumGamesTexture;
		public VertexData hardGamesTexture;
		public VertexData easyRateTexture;
		public VertexData mediumRateTexture;
		public VertexData hardRateTexture;

		/**
		 * Screen size in pixels, taken from the application object; pixel-to-GL conversions divide
		 * by screenWidth.
		 */
		public int screenWidth;
		public int screenHeight;
		/**
		 * Width of the reset button in GL units, chosen in onSurfaceChanged from aspectRatio.
		 */
		public float buttonSize;
		/**
		 * These static layout values are overwritten in onSurfaceChanged before any texture uses
		 * them. Being static, they are shared by every renderer instance.
		 */
		public static float headerHeight = .2f;
		public static float buttonTopGap = .05f;
		public static float buttonBottomGap = .05f;
		public static float rowHeight = .2f;
		public static float labelWidth = 1.1f;
		/**
		 * Maximum width of a stat value in GL units, 0.315; it is never reassigned.
		 */
		public static float statWidth = .9f * .35f;
		/**
		 * Each position array is {centreX, centreY} in GL units, as passed to drawQuad.
		 */
		public float[] titlePosition;
		public float[] easyLabelPosition;
		public float[] mediumLabelPosition;
		public float[] hardLabelPosition;
		public float[] resetButtonPosition;
		public float[] winsLabelPosition;
		public float[] easyWinsPosition;
		public float[] mediumWinsPosition;
		public float[] hardWinsPosition;
		public float[] drawsLabelPosition;
		public float[] easyDrawsPosition;
		public float[] mediumDrawsPosition;
		public float[] hardDrawsPosition;
		public float[] lossesLabelPosition;
		public float[] easyLossesPosition;
		public float[] mediumLossesPosition;
		public float[] hardLossesPosition;
		public float[] gamesLabelPosition;
		public float[] easyGamesPosition;
		public float[] mediumGamesPosition;
		public float[] hardGamesPosition;
		public float[] winRateLabelPosition;
		public float[] easyRatePosition;
		public float[] mediumRatePosition;
		public float[] hardRatePosition;
		/**
		 * Height over width, so it is above 1 in portrait.
		 */
		public float aspectRatio = 1;
		/**
		 * Same five-entry layout as the rows read in onCreate.
		 */
		public int[] easyStats;
		public int[] mediumStats;
		public int[] hardStats;
		/**
		 * Holds 26 textures in total: background, title, 8 labels, 15 stat values and the reset
		 * button. A slot index is stored in VertexData.textureSlot.
		 */
		public boolean[] textureSlotFree = new boolean[32];
		/**
		 * GL texture name for each slot, indexed by VertexData.textureSlot.
		 */
		public int[] textureIds = new int[32];
		/**
		 * False until onSurfaceChanged has built textures and positions for the current context.
		 */
		public boolean layoutReady = false;
		/**
		 * Colour multiplied into the reset button only; the touch listener and onSurfaceChanged
		 * change it.
		 */
		public float[] tint = Colors.white;

		public GameRenderer(Activity activity, int[] easyStats, int[] mediumStats, int[] hardStats) {
			this.activity = activity;
			this.easyStats = easyStats;
			this.mediumStats = mediumStats;
			this.hardStats = hardStats;
			// Requires the application context to be ThisApp; the array holds width then height in
			// pixels.
			int[] screenSize = ((ThisApp) activity.getApplicationContext()).screenSize;
			screenWidth = screenSize[0];
			screenHeight = screenSize[1];
			// For example, a 1080 x 1920 screen gives 1.778.
			aspectRatio = (float) screenHeight / screenWidth;
			Matrix.orthoM(projectionMatrix, 0, -1, 1, -aspectRatio, aspectRatio, -1, 1);
			Matrix.setIdentityM(baseMatrix, 0);
		}

		/**
		 * The hit box is buttonSize wide but only buttonSize / 2 tall around the button centre.
		 * With buttonSize 0.5, x must lie within 0.25 and y within 0.125 of it. Before layout
		 * exists it returns false.
		 */
		public boolean isResetHit(float x, float y) {
			if (resetButtonTexture == null || resetButtonPosition == null)
				return false;

			if (Math.abs(x - resetButtonPosition[0]) < buttonSize / 2 && Math.abs(y - resetButtonPosition[1]) < buttonSize / 4)
				return true;
			else
				return false;
		}

		/**
		 * Builds a full-width banner texture: white title text centred on a solid fill. The banner
		 * is screenWidth * headerHeight / 2 pixels tall, for example 94 px for headerHeight 0.175
		 * on a 1080 px screen. That gives a quad about 0.174 GL units high.
		 */
		public final VertexData createTitleTexture() {
			VertexData result = new VertexData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false; // No pre-scaling
			Bitmap bitmap;
			// Draw game title
			bitmap = GlHelper.textToBitmap("Statistics of Hearts", 20, Color.WHITE, 0, Bitmap.Config.ARGB_8888, screenWidth);
			int margin = 0;
			Bitmap titleBitmap = Bitmap.createBitmap(screenWidth, (int) (screenWidth * headerHeight / 2), bitmap.getConfig());
			Canvas titleCanvas = new Canvas(titleBitmap);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			titleCanvas.drawColor(0xFF495252);
			titleCanvas.drawBitmap(bitmap,
					null,
					new Rect(titleBitmap.getWidth() / 2 - bitmap.getWidth() / 2 + margin,
							titleBitmap.getHeight() / 2 - bitmap.getHeight() / 2 + margin,
							titleBitmap.getWidth() / 2 + bitmap.getWidth() / 2 - margin,
							titleBitmap.getHeight() / 2 + bitmap.getHeight() / 2 - margin),
					paint);
			// Width 2 spans the whole -1..1 x range.
			float width = 2;
			float height = 2f * titleBitmap.getHeight() / screenWidth;
			// Six vertices form two triangles; V is 1 at the bottom so the bitmap's top row
			// appears at the quad's top.
			float[] vertexData =
					{// X, Y, U, V
							-1, -height / 2, 0.f, 1.f,
							1, -height / 2, 1.f, 1.f,
							1, height / 2, 1.f, 0.f,
							-1, -height / 2, 0.f, 1.f,
							1, height / 2, 1.f, 0.f,
							-1, height / 2, 0.f, 0.f};

			// Four bytes per float in native byte order, as GL reads client-side vertex arrays.
			result.buffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
			// The quad's width and height are in GL units; the layout code reads them that way.
			result.width = width;
			result.height = height;

			// The slot index selects both the entry in textureIds and the slot passed to the
			// texture loader.
			result.textureSlot = allocateTextureSlot();
			textureIds[result.textureSlot] = Textures.loadTexture(titleBitmap, result.textureSlot);
			bitmap.recycle();

			return result;
		}

		/**
		 * Renders black text into a texture whose quad size in GL units is 2 * pixels /
		 * screenWidth on both axes. For example, a 200 px wide bitmap on a 1080 px screen gives
		 * width 0.370.
		 */
		public final VertexData createTextTexture(String text, float sizeInSp, float maxWidth, float maxHeight) {
			VertexData result = new VertexData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false; // No pre-scaling
			Bitmap bitmap;
			bitmap = GlHelper.textToBitmap(text, sizeInSp, Color.BLACK, 0, Bitmap.Config.ARGB_8888, screenWidth);

			// Limits are in GL units, so a pixel limit is maxWidth * screenWidth / 2. For
			// example, statWidth 0.315 on a 1080 px screen allows 170 px. One scale is used on
			// both axes, so the text keeps its proportions.
			if (bitmap.getWidth() > screenWidth * maxWidth / 2 || bitmap.getHeight() > screenWidth * maxHeight / 2) {
				// Example: a 250 x 60 px bitmap with limits 170 x 135 px gives scale max(1.47,
				// 0.44) = 1.47, so it is scaled to 170 x 40 px.
				float scale = Math.max((float) bitmap.getWidth() / (screenWidth * maxWidth / 2), (float) bitmap.getHeight() / (screenWidth * maxHeight / 2));
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() / scale), (int)(bitmap.getHeight() / scale), true);
			}

			float width = 2f * bitmap.getWidth() / screenWidth;
			float height = 2f * bitmap.getHeight() / screenWidth;
			float[] vertexData =
					{// X, Y, U, V
							-width / 2, -height / 2, 0.f, 1.f,
							width / 2, -height / 2, 1.f, 1.f,
							width / 2, height / 2, 1.f, 0.f,
							-width / 2, -height / 2, 0.f, 1.f,
							width / 2, height / 2, 1.f, 0.f,
							-width / 2, height / 2, 0.f, 0.f};

			result.buffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
			result.width = width;
			result.height = height;

			result.textureSlot = allocateTextureSlot();
			textureIds[result.textureSlot] = Textures.loadTexture(bitmap, result.textureSlot);
			bitmap.recycle();

			return result;
		}

		/**
		 * The quad width is given in GL units, and the height keeps the image's proportions. For
		 * example, a 400 x 200 px image with width 0.5 gets height 0.25. The stream is closed
		 * here.
		 */
		public final VertexData loadImageTexture(InputStream inputStream, float width) throws IOException {
			VertexData result = new VertexData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false; // No pre-scaling
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			float height = bitmap.getHeight() * width / bitmap.getWidth();
			float[] vertexData =
					{// X, Y, U, V
							-width / 2, -height / 2, 0.f, 1.f,
							width / 2, -height / 2, 1.f, 1.f,
							width / 2, height / 2, 1.f, 0.f,
							-width / 2, -height / 2, 0.f, 1.f,
							width / 2, height / 2, 1.f, 0.f,
							-width / 2, height / 2, 0.f, 0.f};

			result.buffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
			result.width = width;
			result.height = height;

			result.textureSlot = allocateTextureSlot();
			textureIds[result.textureSlot] = Textures.loadTexture(bitmap, result.textureSlot);
			bitmap.recycle();

			return result;
		}

		/**
		 * Stretches the image over the whole view, -1..1 by -aspectRatio..aspectRatio, whatever
		 * its own proportions. Width and height are not set on the result.
		 */
		public final VertexData loadBackgroundTexture(InputStream inputStream) throws IOException {
			VertexData result = new VertexData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false; // No pre-scaling
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options); // Read in the resource
			inputStream.close();
			float[] vertexData =
					{// X, Y, U, V
							-1, -aspectRatio, 0.f, 1.f,
							1, -aspectRatio, 1.f, 1.f,
							1, aspectRatio, 1.f, 0.f,
							-1, -aspectRatio, 0.f, 1.f,
							1, aspectRatio, 1.f, 0.f,
							-1, aspectRatio, 0.f, 0.f};

			result.buffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);

			result.textureSlot = allocateTextureSlot();
			textureIds[result.textureSlot] = Textures.loadTexture(bitmap, result.textureSlot); // Bind texture to OpenGL
			bitmap.recycle();

			return result;
		}

		/**
		 * Returns the lowest free slot and marks it used, or -1 when all 32 are taken.
		 */
		public final int allocateTextureSlot() {
			for (int i = 0; i < textureSlotFree.length; i++) {
				if (textureSlotFree[i]) {
					textureSlotFree[i] = false;
					return i;
				}
			}

			return -1;
		}

		/**
		 * Draws one textured quad centred at (centerX, centerY) in GL units. The shader multiplies
		 * each texel by tint.
		 */
		public final void drawQuad(VertexData vertexData, float[] tint, float centerX, float centerY) {
			final FloatBuffer buffer = vertexData.buffer;
			final int textureSlotIndex = vertexData.textureSlot;

			// Pass in the combined matrix.
			GLES20.glUseProgram(programId);
			// Computes projection times a translation into modelViewMatrix, leaving
			// projectionMatrix untouched for the next quad.
			Matrix.translateM(modelViewMatrix, 0, projectionMatrix, 0, centerX, centerY, 0f);
			GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, modelViewMatrix, 0);
			GlHelper.bindTextureVertices(buffer, positionLocation, texCoordLocation);
			Textures.bindTextureUnit(textureUnitLocation, textureIds, textureSlotIndex);
			GLES20.glUniform4fv(colorLocation, 1, tint, 0);

			// Draw the quad using 2 triangles.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		}

		/**
		 * Only marks the slot reusable; the GL texture name stays in textureIds.
		 */
		public final void releaseTexture(VertexData texture) {
			if (texture == null)
				return;

			textureSlotFree[texture.textureSlot] = true;
		}

		/**
		 * Makes one texture per statistic at text size 23, one below the labels' 24, each limited
		 * to statWidth by rowHeight. The rate cell shows "-" when a level has no games, rather
		 * than the stored 0.
		 */
		public final void createStatTextures() {
			easyWinsTexture = createTextTexture(easyStats[0] + "", 23, statWidth, rowHeight);
			easyDrawsTexture = createTextTexture(easyStats[1] + "", 23, statWidth, rowHeight);
			easyLossesTexture = createTextTexture(easyStats[2] + "", 23, statWidth, rowHeight);
			easyGamesTexture = createTextTexture(easyStats[3] + "", 23, statWidth, rowHeight);
			easyRateTexture = createTextTexture(easyStats[3] == 0 ? "-" : easyStats[4] + "%", 23, statWidth, rowHeight);

			mediumWinsTexture = createTextTexture(mediumStats[0] + "", 23, statWidth, rowHeight);
			mediumDrawsTexture = createTextTexture(mediumStats[1] + "", 23, statWidth, rowHeight);
			mediumLossesTexture = createTextTexture(mediumStats[2] + "", 23, statWidth, rowHeight);
			mediumGamesTexture = createTextTexture(mediumStats[3] + "", 23, statWidth, rowHeight);
			mediumRateTexture = createTextTexture(mediumStats[3] == 0 ? "-" : mediumStats[4] + "%", 23, statWidth, rowHeight);

			hardWinsTexture = createTextTexture(hardStats[0] + "", 23, statWidth, rowHeight);
			hardDrawsTexture = createTextTexture(hardStats[1] + "", 23, statWidth, rowHeight);
			hardLossesTexture = createTextTexture(hardStats[2] + "", 23, statWidth, rowHeight);
			hardGamesTexture = createTextTexture(hardStats[3] + "", 23, statWidth, rowHeight);
			hardRateTexture = createTextTexture(hardStats[3] != 0 ? hardStats[4] + "%" : "-", 23, statWidth, rowHeight);
		}

		@Override
		public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
			// A new context has lost the textures, so the next onSurfaceChanged loads them again.
			layoutReady = false;
			// Set the background clear color to black.
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

			// Disable back-face culling.
			GLES20.glDisable(GLES20.GL_CULL_FACE);

			// Disable depth testing
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);

			// Enable alpha textures
			GLES20.glEnable(GLES20.GL_BLEND);
			// Standard alpha blending, so transparent pixels around the text let the background
			// show through.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// The fragment shader multiplies the sampled texel by u_Color; that is how tint grays
			// or fades the reset button.
			programId = GlHelper.buildProgram("uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;  \nattribute vec2 a_TextureCoordinates;\n\nvarying vec2 v_TextureCoordinates;\n\nvoid main()                    \n{                            \n    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n    gl_Position = u_Matrix * a_Position;    \n}",
					"precision mediump float; \n      \t \t\t\t\t\nuniform sampler2D u_TextureUnit;\nuniform vec4 u_Color;\n\nvarying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n  \nvoid main() {\n    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n}"); // Define a text shader program
			// Locations are looked up once per program and reused by every drawQuad call.
			mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix"); // Get the identifiers of uniform and attribute shader variables
			colorLocation = GLES20.glGetUniformLocation(programId, "u_Color");
			textureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit");
			positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
			texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
		}

		@Override
		public void onSurfaceChanged(GL10 glUnused, int width, int height) {
			// Set the OpenGL viewport to the same size as the surface.
			GLES20.glViewport(0, 0, width, height);

			// Layout and textures are built on the first surface change of each EGL context only.
			// Later changes just reset the viewport.
			if (!layoutReady) {
				// Example: aspectRatio 1.778 gives 0.15 * 1.778 + 0.35 = 0.617.
				if (aspectRatio <= 1)
					buttonSize = 0.5f;
				else if (aspectRatio > 2)
					buttonSize = 0.65f;
				else
					buttonSize = 0.15f * aspectRatio + 0.35f; // Interpolate between tablet (aspectRatio = 1) and phone (aspectRatio = 2) values.

				// The header grows with the button, for example 0.35 * 0.617 = 0.216.
				headerHeight = .35f * buttonSize;

				labelWidth = 0.7f;

				// Same clamp and interpolation as buttonSize, for example 0.07 * 1.778 + 0.11 =
				// 0.234 at aspectRatio 1.778.
				if (aspectRatio <= 1)
					rowHeight = .18f;
				else if (aspectRatio > 2)
					rowHeight = .25f;
				else
					rowHeight = .07f * aspectRatio + .11f;

				// Gaps are a quarter row, about 0.058 in that example.
				buttonTopGap = .25f * rowHeight;
				buttonBottomGap = .25f * rowHeight;

				// All slots are marked free before loading, so the textures of a new context start
				// again from slot 0.
				for (int i = 0; i < textureSlotFree.length; i++)
					textureSlotFree[i] = true;

				AssetManager assetManager = activity.getAssets();
				InputStream inputStream = null;
				// Every texture is created inside one try block, in the order background, title,
				// labels, stats, reset button.
				try {
					inputStream = assetManager.open("common/wooden-background.jpg");
					backgroundTexture = loadBackgroundTexture(inputStream);

					titleTexture = createTitleTexture();
					easyLabelTexture = createTextTexture("Easy", 24, labelWidth, rowHeight);
					mediumLabelTexture = createTextTexture("Medium", 24, labelWidth, rowHeight);
					hardLabelTexture = createTextTexture("Hard", 24, labelWidth, rowHeight);
					winsLabelTexture = createTextTexture("Wins", 24, labelWidth, rowHeight);
					drawsLabelTexture = createTextTexture("Draws", 24, labelWidth, rowHeight);
					lossesLabelTexture = createTextTexture("Losses", 24, labelWidth, rowHeight);
					gamesLabelTexture = createTextTexture("Games", 24, labelWidth, rowHeight);
					winRateLabelTexture = createTextTexture("Win Rate", 24, labelWidth, rowHeight);
					createStatTextures();

					inputStream = assetManager.open("common/reset-button.png");
					resetButtonTexture = loadImageTexture(inputStream, buttonSize);
				}
				catch (IOException ignored) {
				}

				layoutReady = true;
				// Places the banner flush with the top edge: its centre sits half its height below
				// aspectRatio.
				titlePosition = new float[]{0, aspectRatio - titleTexture.height / 2};
				// The three column headers are laid out right to left. The hard column's right
				// edge is at 0.92, and each column to its left ends 0.08 before the previous
				// column's left edge. All three share the first row's y, one gap below the header.
				hardLabelPosition = new float[]{.92f - hardLabelTexture.width / 2, aspectRatio - headerHeight - buttonTopGap - rowHeight / 2};
				mediumLabelPosition = new float[]{.84000003f - hardLabelTexture.width - mediumLabelTexture.width / 2, hardLabelPosition[1]};
				easyLabelPosition = new float[]{.76f - hardLabelTexture.width - mediumLabelTexture.width - easyLabelTexture.width / 2, hardLabelPosition[1]};

				// Row labels are left-aligned at x = -0.92, and each row is rowHeight below the
				// one above.
				winsLabelPosition = new float[]{-.92f + winsLabelTexture.width / 2, easyLabelPosition[1] - rowHeight};
				// Each value is centred under its column header and moves down one rowHeight per
				// row.
				easyWinsPosition = new float[]{easyLabelPosition[0], easyLabelPosition[1] - rowHeight};
				mediumWinsPosition = new float[]{mediumLabelPosition[0], mediumLabelPosition[1] - rowHeight};
				hardWinsPosition = new float[]{hardLabelPosition[0], hardLabelPosition[1] - rowHeight};
				drawsLabelPosition = new float[]{-.92f + drawsLabelTexture.width / 2, winsLabelPosition[1] - rowHeight};
				easyDrawsPosition = new float[]{easyLabelPosition[0], easyWinsPosition[1] - rowHeight};
				mediumDrawsPosition = new float[]{mediumLabelPosition[0], mediumWinsPosition[1] - rowHeight};
				hardDrawsPosition = new float[]{hardLabelPosition[0], hardWinsPosition[1] - rowHeight};
				lossesLabelPosition = new float[]{-.92f + lossesLabelTexture.width / 2, drawsLabelPosition[1] - rowHeight};
				easyLossesPosition = new float[]{easyLabelPosition[0], easyDrawsPosition[1] - rowHeight};
				mediumLossesPosition = new float[]{mediumLabelPosition[0], mediumDrawsPosition[1] - rowHeight};
				hardLossesPosition = new float[]{hardLabelPosition[0], hardDrawsPosition[1] - rowHeight};
				gamesLabelPosition = new float[]{-.92f + gamesLabelTexture.width / 2, lossesLabelPosition[1] - rowHeight};
				easyGamesPosition = new float[]{easyLabelPosition[0], easyLossesPosition[1] - rowHeight};
				mediumGamesPosition = new float[]{mediumLabelPosition[0], mediumLossesPosition[1] - rowHeight};
				hardGamesPosition = new float[]{hardLabelPosition[0], hardLossesPosition[1] - rowHeight};
				winRateLabelPosition = new float[]{-.92f + winRateLabelTexture.width / 2, gamesLabelPosition[1] - rowHeight};
				easyRatePosition = new float[]{easyLabelPosition[0], easyGamesPosition[1] - rowHeight};
				mediumRatePosition = new float[]{mediumLabelPosition[0], mediumGamesPosition[1] - rowHeight};
				hardRatePosition = new float[]{hardLabelPosition[0], hardGamesPosition[1] - rowHeight};
				// The button's centre sits below the last row's bottom edge, after buttonBottomGap
				// plus half its own height.
				resetButtonPosition = new float[]{0, hardRatePosition[1] - rowHeight / 2 - buttonBottomGap - resetButtonTexture.height / 2};

				// When all three levels have zero games, the button is drawn translucent, and the
				// touch listener ignores every touch.
				boolean nothingToReset = !layoutReady || easyStats == null || mediumStats == null || hardStats == null ||
						(easyStats[3] == 0 && mediumStats[3] == 0 && hardStats[3] == 0);
				if (nothingToReset)
					tint = Colors.translucentWhite;
				else
					tint = Colors.white;
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Draw the background
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); // Clear the rendering surface.
			// The background is drawn first and every other quad is blended over it. The whole
			// table is redrawn each frame.
			drawQuad(backgroundTexture, Colors.white, 0, 0);

			// Draw game title and buttons
			drawQuad(titleTexture, Colors.white, titlePosition[0], titlePosition[1]);
			drawQuad(easyLabelTexture, Colors.white, easyLabelPosition[0], easyLabelPosition[1]);
			drawQuad(mediumLabelTexture, Colors.white, mediumLabelPosition[0], mediumLabelPosition[1]);
			drawQuad(hardLabelTexture, Colors.white, hardLabelPosition[0], hardLabelPosition[1]);
			drawQuad(winsLabelTexture, Colors.white, winsLabelPosition[0], winsLabelPosition[1]);
			drawQuad(drawsLabelTexture, Colors.white, drawsLabelPosition[0], drawsLabelPosition[1]);
			drawQuad(lossesLabelTexture, Colors.white, lossesLabelPosition[0], lossesLabelPosition[1]);
			drawQuad(gamesLabelTexture, Colors.white, gamesLabelPosition[0], gamesLabelPosition[1]);
			drawQuad(winRateLabelTexture, Colors.white, winRateLabelPosition[0], winRateLabelPosition[1]);

			drawQuad(easyWinsTexture, Colors.white, easyWinsPosition[0], easyWinsPosition[1]);
			drawQuad(easyDrawsTexture, Colors.white, easyDrawsPosition[0], easyDrawsPosition[1]);
			drawQuad(easyLossesTexture, Colors.white, easyLossesPosition[0], easyLossesPosition[1]);
			drawQuad(easyGamesTexture, Colors.white, easyGamesPosition[0], easyGamesPosition[1]);
			drawQuad(easyRateTexture, Colors.white, easyRatePosition[0], easyRatePosition[1]);

			drawQuad(mediumWinsTexture, Colors.white, mediumWinsPosition[0], mediumWinsPosition[1]);
			drawQuad(mediumDrawsTexture, Colors.white, mediumDrawsPosition[0], mediumDrawsPosition[1]);
			drawQuad(mediumLossesTexture, Colors.white, mediumLossesPosition[0], mediumLossesPosition[1]);
			drawQuad(mediumGamesTexture, Colors.white, mediumGamesPosition[0], mediumGamesPosition[1]);
			drawQuad(mediumRateTexture, Colors.white, mediumRatePosition[0], mediumRatePosition[1]);

			drawQuad(hardWinsTexture, Colors.white, hardWinsPosition[0], hardWinsPosition[1]);
			drawQuad(hardDrawsTexture, Colors.white, hardDrawsPosition[0], hardDrawsPosition[1]);
			drawQuad(hardLossesTexture, Colors.white, hardLossesPosition[0], hardLossesPosition[1]);
			drawQuad(hardGamesTexture, Colors.white, hardGamesPosition[0], hardGamesPosition[1]);
			drawQuad(hardRateTexture, Colors.white, hardRatePosition[0], hardRatePosition[1]);

			// Only the reset button uses the variable tint; all other quads are drawn plain white.
			drawQuad(resetButtonTexture, tint, resetButtonPosition[0], resetButtonPosition[1]);
		}
	}
}
