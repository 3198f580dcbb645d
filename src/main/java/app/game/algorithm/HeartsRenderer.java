/*
 * Renders a four-player trick-taking card table through OpenGL ES 2.0 and holds the layout and
 * animation state that the game side writes and the GL thread reads. Layout methods stamp
 * animStartTime and fill per-column start and end position lists; onDrawFrame blends each card
 * between them by elapsed time, snaps the cards to their ends and clears the lists.
 * onSurfaceChanged must run first: it frees the 32 texture slots, loads the card images (the first
 * one fixes the card size), calls computeLayout and only then sets surfaceReady. The owner is the
 * host GameScreen or the client TableView, whichever is non-null, and it is reached through the
 * small routing methods near the end.
 */
package app.game.algorithm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.altelix.bhearts.ThisApp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;
import cards.hearts.ai.DrawBatch;
import cards.hearts.ai.HeartsGame;
import cards.hearts.ai.HeartsGame.Card;
import app.util.BufferUtil;
import engine.graphics.gl.GlHelper;

import static android.opengl.GLES20.*;

/**
 * Rendering engine of Hearts
 */
public class HeartsRenderer implements GLSurfaceView.Renderer {

    /**
     * Sort cards by order
     */
    public static Comparator<HandCard> rankComparator = new Comparator<HandCard>() {

        @Override
        public int compare(HandCard lhs, HandCard rhs) {
            // Orders ascending by the order field, so after Collections.sort index 0 holds the
            // lowest value; in the single-row layouts index 0 is placed leftmost.
            return lhs.card.order - rhs.card.order;
        }
    };

    /**
     * Game seat shown at the bottom. Every seat is drawn at screen column (seat + 4 - seatIndex) %
     * 4, so with seatIndex 2, seat 1 lands in column 3 (right), and column c shows seat (seatIndex
     * + c) % 4.
     */
    public int seatIndex = 0; // local seat
    // scaling context
    public final float[] identityMatrix = new float[16];
    // Matrix
    public final float[] mvpMatrix = new float[16];
    /**
     * Orthographic projection set in the constructor: x runs from -1 to 1 and y from -aspectRatio
     * to aspectRatio, so every position in this class is in these world units, one unit being half
     * the screen width. mvpMatrix above is scratch space that each draw call overwrites.
     */
    public final float[] projectionMatrix = new float[16];
    // Scaled aspect ratio
    public float aspectRatio = 1.0F;
    // All cards currently in hand
    public List<List<HandCard>> seatHands = new ArrayList<>();
    // Cards on the table in animation
    public List<HandCard> trickCards = new ArrayList<>();
    /**
     * Parallel to trickCards: entry i is the game seat that played trickCards[i]. It is turned
     * into a screen column to pick the seat spot and, during the collect, the winner's exit side.
     */
    public List<Integer> trickSeats = new ArrayList<>();
    // Card pass pending queue
    public List<HandCard> passingCards = new ArrayList<>();
    /**
     * Pixel size of the window, taken from the application object at construction; bitmaps for
     * labels, arrows and badges are sized from screenWidth.
     */
    public int screenWidth;           // Window size
    public int screenHeight;
    // Context handle
    public Activity activity;
    // The host's game screen, or null on a client
    public GameScreen screen;
    // The client's table view, or null on the host
    public TableView table;
    // Card textures
    public VertexData aceTexture;
    /**
     * One texture per rank. loadCardTexture splits each image into four quadrants, one per suit
     * value 0 to 3; textureFor picks the texture by rank and drawCard picks the quadrant by suit.
     */
    public VertexData twoTexture;
    public VertexData threeTexture;
    public VertexData fourTexture;
    public VertexData fiveTexture;
    public VertexData sixTexture;
    public VertexData sevenTexture;
    public VertexData eightTexture;
    public VertexData nineTexture;
    public VertexData tenTexture;
    public VertexData jackTexture;
    public VertexData queenTexture;
    public VertexData kingTexture;
    /**
     * Also returned by textureFor for ranks 0, 15 and 16, and used as the texture of flyingCard.
     */
    public VertexData jokerTexture;
    /**
     * Its height places both the pass button and the arrow above it. bitmapToTexture reads it, so
     * arrows can be built only after onSurfaceChanged has loaded it.
     */
    public VertexData passButtonTexture;
    /**
     * Built by buildPassArrow for directions 0 to 2 and drawn above the pass button whenever
     * non-null; direction 3 leaves it null.
     */
    public VertexData arrowTexture;
    // Shaders
    public int texProgram;
    /**
     * Locations in texProgram, looked up in onSurfaceCreated after the program is built; the
     * color* locations below belong to colorProgram in the same way.
     */
    public int texMatrixLoc;
    public int texColorLoc;
    public int texSamplerLoc;
    public int texPositionLoc;
    public int texCoordLoc;
    /**
     * Draws untextured triangles whose per-vertex colour is multiplied by the u_Color uniform. It
     * serves the felt, the dialog backdrop, the seat label backgrounds, the selection frame and
     * the compass ring.
     */
    public int colorProgram;
    public int colorMatrixLoc;
    public int colorUniformLoc;
    public int colorPositionLoc;
    public int colorAttribLoc;
    // Current selected card
    public HandCard selectedCard;
    /**
     * When true, onDrawFrame draws feltMesh beneath everything else; sortAndLayoutHand, moveCard
     * and fanOutHand turn it off.
     */
    public boolean feltVisible = false;
    // Current animation start timestamp
    public long animStartTime;
    // Start point of the card flying onto the table
    public float[] trickTarget;
    // Pass animation current and target position
    public float[][] currentPositions;
    /**
     * Three pass-row spots set in computeLayout. The pass-row animation sends passingCards[i] to
     * passTargets[i], so the row can hold at most three cards, a limit that moveCard keeps.
     */
    public float[][] passTargets = new float[3][3];
    // Play card animation start/end position
    public List<List<float[]>> startPositions = new ArrayList<>();
    /**
     * Per screen column, a target {x, y, angle} for each card. Entry i belongs to
     * seatHands[col][i], so while onDrawFrame animates a column, both lists must match the hand's
     * size and order.
     */
    public List<List<float[]>> endPositions = new ArrayList<>();
    public VertexData dialogTexture;
    public boolean showDialog = false;
    /**
     * renderText caps text height at dialogHeightRatio * dialogHeight / 2, which is 15% of the
     * dialog height with the default 0.3.
     */
    public float dialogHeightRatio = 0.3F;
    /**
     * Pixel size of the dialog image, set in buildDialog before any text is drawn on it;
     * renderText, drawScoreLabel and drawSeatBadge size and place their output against these
     * values.
     */
    public int dialogWidth;
    public int dialogHeight;
    /**
     * Indexed by screen column (0 bottom, 1 left, 2 top, 3 right), not by game seat. Entries stay
     * null until layoutSeatViews runs, and onDrawFrame skips null entries.
     */
    public CardSeat[] seatViews = new CardSeat[4];
    /**
     * Background rectangle of each seat label, as {left, bottom, right, top} in world units.
     */
    public float[][] labelBounds = new float[4][];
    public float fontSize = 22.0F;
    /**
     * Built in computeLayout. Until then it is null, which loadCardTexture takes as the sign that
     * the card size has not yet been fixed.
     */
    public DrawBatch selectionMesh;
    public DrawBatch feltMesh;
    public DrawBatch borderMesh;
    /**
     * Playing area as {left, bottom, right, top}; its bottom sits one card height plus margins
     * above the local hand's strip.
     */
    public float[] boardBounds;
    /**
     * loadCardTexture caps the card width so that spreadFactor + 1 card heights fit into the
     * screen height minus the insets; with the default of 2, that is three card heights.
     */
    public float spreadFactor = 2.0F;
    /**
     * Share of the dialog width given to the total-score bar column. The bar is half of dialogGap
     * * dialogWidth wide and starts at (1 - dialogPadding/2 - dialogGap/2) of the width.
     */
    public float dialogGap = 0.55F;
    public float[] tableCenter;
    /**
     * Trick spot for each screen column, as {x, y, angle}, set by computeLayout.
     */
    public float[][] seatPositions = new float[4][3];
    /**
     * Side of a square centred on tableCenter: the smaller of 80% of the board width and the board
     * height. centerRect is that square as {left, bottom, right, top}, and it bounds the left, top
     * and right hands.
     */
    public float slotSize;
    public float[] centerRect = new float[4];
    // Cards allowed for pass or play
    public List<Card> restricted;
    /**
     * Card drawn in the second half of the trick collect. It is created in onSurfaceChanged with
     * the joker texture, and its position is overwritten on every frame that draws it.
     */
    public HandCard flyingCard;
    // Availability slots for textures
    public boolean[] textureSlotFree = new boolean[32];
    // Current texture handles
    public int[] textureHandles = new int[32];
    // Surface creation flag
    public boolean surfaceReady = false;
    /**
     * While true, onDrawFrame redraws the turning compass ring every frame; onSurfaceChanged turns
     * it on.
     */
    public boolean spinning = true;
    /**
     * These flags choose the timing onDrawFrame applies. With collectingHand, hand and pass-row
     * moves last 350 ms and the pass-row move ends with advance(). gatheringHand gives the pass
     * row 200 ms and then clears itself. With neither set, hands take 75 ms and the pass row 200
     * ms.
     */
    public boolean gatheringHand = false;
    public boolean collectingHand = false;
    /**
     * Set by startTrickAnimation and cleared by onDrawFrame once the 900 ms collect sequence ends;
     * while it is true, the trick-landing branch does not run.
     */
    public boolean trickAnimating = false;
    /**
     * The sizes below are in world units, where the screen is 2 wide; margin is the gap kept
     * between cards, the board and the screen edges.
     */
    public float margin = 0.02F;
    public float labelGap = 0.1F;
    public float textScale = 0.85F;
    /**
     * Gap between a seat name and each score label beside it.
     */
    public float cardSpacing = 0.08F;
    public float dialogPadding = 0.08F;
    /**
     * Height of the strip below the local hand. The bottom row's card centres sit at -aspectRatio
     * + rowInset + cardHeight/2, so the card bottoms are rowInset above the screen edge.
     */
    public float rowInset = 0.2F;
    /**
     * Seat label height is slotScale * rowInset, which is 0.17 with the defaults.
     */
    public float slotScale = 0.85F;
    public float boundsPadding = 0.01F;
    /**
     * Starting upper bound. The first loadCardTexture call lowers it to fit the screen and derives
     * cardHeight from the image aspect; cardHeight stays 0 until then.
     */
    public float cardWidth = 0.52F;
    public float cardHeight = 0.0F;
    /**
     * Pass button width. computeLayout caps it at half the board width, and bitmapToTexture makes
     * arrows up to twice this wide.
     */
    public float passButtonSize = 0.6F;
    /**
     * computeLayout shrinks it to fit the top-left corner and derives compassCenter and
     * compassRadius from it.
     */
    public float compassSize = 0.25F;
    public float edgeMargin = 0.2F;
    public float labelWidthRatio = 0.75F;
    /**
     * Centre of the pass button, set once textures load in onSurfaceChanged; it is null before
     * then, which isPassButtonHit checks.
     */
    public float[] passButtonPos;
    public float[] compassCenter;
    public float compassRadius;
    /**
     * Tint of the pass button: white once moveCard sees three cards in the pass row, otherwise the
     * highlight colour.
     */
    public float[] highlightColor = cards.hearts.ai.Colors.HIGHLIGHT;
    /**
     * Set by buildPassArrow. It is false for direction 3, which hides the pass button even in the
     * pass phase.
     */
    public boolean showPassText = false;

    /**
     * Constructor
     */
    public HeartsRenderer(Activity activity, TableView table, int seatIndex) {
        // Passes a null screen so that only table is set; every routing method at the end of the
        // class tests screen first and uses table otherwise.
        this(activity, (GameScreen) null, seatIndex);
        this.table = table;
    }

    public HeartsRenderer(Activity activity, GameScreen screen, int seatIndex) {
        this.activity = activity;
        this.screen = screen;
        this.seatIndex = seatIndex;
        // Scaled window
        int[] windowSize = ((ThisApp) activity.getApplicationContext()).windowSize;
        screenWidth = windowSize[0];
        screenHeight = windowSize[1];
        // Aspect ratio is height over width, so a 1080 x 1920 window gives 1.777, making y run
        // from -1.777 to 1.777 while x runs from -1 to 1.
        aspectRatio = (float) screenHeight / screenWidth;
        Matrix.orthoM(projectionMatrix, 0, -1.0F, 1.0F, -aspectRatio, aspectRatio, -1.0F, 1.0F);
        // Initialize canvas matrix
        Matrix.setIdentityM(identityMatrix, 0);
        // Initialize hand list
        for (int i = 0; i < 4; i++)
            BufferUtil.addEmptyList(seatHands);
        // Initialize start point
        for (int i = 0; i < 4; i++)
            BufferUtil.addEmptyList(startPositions);
        // Initialize end point
        for (int i = 0; i < 4; i++)
            BufferUtil.addEmptyList(endPositions);
    }

    /**
     * Check whether a card is in the allowed list
     * @param cards list of cards
     * @param c     current card
     * @return whether card is found in list
     */
    public static boolean anyMatches(List<Card> cards, Card c) {
        // A null list matches nothing. Matching goes through Card.matches rather than identity, so
        // a different Card object that matches still counts as found.
        if (cards == null) {
            return false;
        }
        for (Card card : cards) {
            if (card.matches(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sum of the four counts in one row
     */
    public static int rowTotal(int[][] counts, int row) {
        // Reads only columns 0 to 3 of the given row.
        int total = 0;
        for (int i = 0; i < 4; i++) {
            total += counts[row][i];
        }
        return total;
    }

    /**
     * Return a texture slot
     */
    public final void releaseTexture(VertexData texture) {
        // Only marks the slot free; the handle in textureHandles stays until allocTextureSlot
        // hands the slot out again and a new load overwrites it. A null texture is ignored.
        if (texture != null) {
            textureSlotFree[texture.textureSlot] = true;
        }
    }

    /**
     * Organize all cards after dealing
     */
    public void layoutHands() {
        // Needs computeLayout to have run, because the side columns use boardBounds, tableCenter
        // and centerRect. The timestamp starts the animations that onDrawFrame runs for every
        // column whose start and end lists are both non-empty.
        animStartTime = System.currentTimeMillis();
        selectedCard = null;
        // Pass-row cards start from where they are drawn now; onDrawFrame sees that
        // currentPositions is non-null and moves them to passTargets.
        if (!passingCards.isEmpty()) {
            currentPositions = new float[passingCards.size()][3];
        }

        for (int i = 0; i < passingCards.size(); i++) {
            currentPositions[i] = new float[]{passingCards.get(i).posX,
                    passingCards.get(i).posY, passingCards.get(i).angle};
        }

        int numCards = seatHands.get(0).size();
        // Update col 0
        startPositions.get(0).clear();
        // Start positions are snapshots of each card's current position, so each move begins where
        // the card is currently drawn.
        for (int i = 0; i < numCards; i++) {
            startPositions.get(0)
                    .add(new float[] {seatHands.get(0).get(i).posX,
                            seatHands.get(0).get(i).posY,
                            seatHands.get(0).get(i).angle});
        }
        // A single row is used when the count is under the usable width 2(1 - margin) divided by
        // cardWidth. With margin 0.02 and cardWidth 0.3 that limit is 1.96 / 0.3 = 6.53, so up to
        // six cards sit edge to edge, centred at ((1 - n)/2 + i) * cardWidth; three cards get
        // -0.3, 0 and 0.3. More cards are spread by the else branch.
        endPositions.get(0).clear();
        // Check if within screen size
        if (numCards < 2.f*(1-margin) / cardWidth)  {
            // One line
            for (int i = 0; i < numCards; i++) {
                endPositions.get(0)
                        .add(new float[]{
                                ((1.f-numCards)/2.f + i)*cardWidth, // posX
                                -aspectRatio + rowInset + cardHeight/2.f, // posY
                                0f}); // angle
            }
        } else {
            // Span between the first and last card centres: the usable width minus one card, 1.96
            // - 0.3 = 1.66 in the example above. BufferUtil.interpolate receives the index, n - 1,
            // this span and its left end, -proportion/2.
            float proportion = 2.f*(1-margin) - cardWidth;
            for (int i = 0; i < numCards; i++) {
                endPositions.get(0)
                        .add(new float[] {
                                BufferUtil.interpolate(i, numCards - 1, proportion, -proportion / 2.f),
                                -aspectRatio + rowInset + cardHeight / 2.f,
                                0f});
            }
        }
        // Update col 1
        int number = seatHands.get(1).size();
        // Left column: its cards are turned -90 degrees, so their width runs along y and the fit
        // test uses the height of centerRect. The x position sits just left of the board, at
        // boardBounds[0] - margin - cardHeight/2.
        startPositions.get(1).clear();
        for (int i = 0; i < number; i++) {
            startPositions.get(1)
                    .add(new float[] {seatHands.get(1).get(i).posX,
                            seatHands.get(1).get(i).posY,
                            seatHands.get(1).get(i).angle});
        }
        endPositions.get(1).clear();
        if (number < (centerRect[3] - centerRect[1])/cardWidth)  {
            // One line
            for (int i = 0; i < number; i++) {
                // The minus sign puts index 0 at the top: with three cards and cardWidth 0.3, the
                // y offsets from tableCenter are 0.3, 0 and -0.3.
                endPositions.get(1)
                        .add(new float[]{
                                // posX
                                boardBounds[0] - margin - cardHeight/2.f,
                                // posY
                                -((1.f-number)/2.f  + i)*cardWidth + tableCenter[1],
                                -90f}); // angle
            }
        } else {
            // The overflow spread goes through BufferUtil.spreadDown with the span and its top
            // end, +proportion/2, then shifts by tableCenter's y.
            float proportion = centerRect[3] - centerRect[1] - cardWidth;
            for (int i = 0; i < number; i++) {
                endPositions.get(1)
                        .add(new float[]{
                                boardBounds[0] - margin - cardHeight/2.f,
                                BufferUtil.spreadDown(i, number - 1, proportion, proportion/2.f) + tableCenter[1],
                                -90f});
            }
        }
        // Update col 2
        number = seatHands.get(2).size();
        // Top column: a row just above the board at boardBounds[3] + margin + cardHeight/2, at
        // angle 0; x is negated so that index 0 sits at the right end.
        startPositions.get(2).clear();
        for (int i = 0; i < number; i++) {
            startPositions.get(2)
                    .add(new float[] {seatHands.get(2).get(i).posX,
                            seatHands.get(2).get(i).posY,
                            seatHands.get(2).get(i).angle});
        }
        endPositions.get(2).clear();
        if (number < (centerRect[2] - centerRect[0])/cardWidth)  {
            // One line
            for (int i = 0; i < number; i++) {
                endPositions.get(2)
                        .add(new float[]{
                                // posX
                                -((1.f-number)/2.f + i)*cardWidth,
                                // posY
                                boardBounds[3] + margin + cardHeight/2.f,
                                0f}); // angle
            }
        } else {
            float proportion = centerRect[2] - centerRect[0] - cardWidth;
            for (int i = 0; i < number; i++) {
                endPositions.get(2).add(new float[] {
                        BufferUtil.spreadDown(i, number - 1, proportion, proportion/2.f),
                        boardBounds[3] + margin + cardHeight/2.f,
                        0f});
            }
        }
        // Update col 3
        number = seatHands.get(3).size();
        startPositions.get(3).clear();
        for (int i = 0; i < number; i++) {
            startPositions.get(3)
                    .add(new float[] {seatHands.get(3).get(i).posX,
                            seatHands.get(3).get(i).posY,
                            seatHands.get(3).get(i).angle});
        }
        endPositions.get(3).clear();
        // Right column, turned +90 degrees: y grows with the index, so index 0 is at the bottom,
        // mirroring the left column.
        if (number < (centerRect[3] - centerRect[1])/cardWidth)  {
            // One line
            for (int i = 0; i < number; i++) {
                endPositions.get(3)
                        .add(new float[]{
                                // posX
                                boardBounds[2] + margin + cardHeight/2.f,
                                // posY
                                ((1.f-number)/2.f + i)*cardWidth + tableCenter[1],
                                90f}); // angle
            }
        } else {
            float proportion = centerRect[3] - centerRect[1] - cardWidth;
            for (int i = 0; i < number; i++) {
                endPositions.get(3)
                        .add(new float[] {
                                boardBounds[2] + margin + cardHeight/2.f,
                                BufferUtil.interpolate(i, number - 1, proportion, -proportion / 2.f) + tableCenter[1],
                                90f});
            }
        }
    }

    /**
     * Organize hand after passing
     */
    public void sortAndLayoutHand() {
        // Hide felt
        feltVisible = false;
        selectedCard = null;
        // Set animation start time
        animStartTime = System.currentTimeMillis();
        // Re-sort hand
        Collections.sort(seatHands.get(0), rankComparator);
        // Update start point
        startPositions.get(0).clear();
        // The hand is sorted before the snapshot, so start entry i is the current position of the
        // card that is now at index i, and each card slides from its old place to its new sorted
        // slot.
        for (HandCard card: seatHands.get(0)) {
            startPositions.get(0).add(new float[]{card.posX, card.posY, card.angle});
        }
        // Update end point
        endPositions.get(0).clear();
        // Only the bottom row is laid out again, with the same single-row test and spread as
        // layoutHands; the other columns keep their lists.
        int numCards = seatHands.get(0).size();
        // Check if within screen size
        if (numCards < 2.f*(1-margin) / cardWidth)  {
            // One line
            for (int i = 0; i < numCards; i++) {
                endPositions.get(0)
                        .add(new float[]{
                                ((1.f-numCards)/2.f + i)*cardWidth,
                                -aspectRatio + rowInset + cardHeight/2.f, 0f});
            }
        } else {
            float proportion = 2.f*(1-margin) - cardWidth;
            for (int i = 0; i < numCards; i++) {
                endPositions.get(0).add(new float[]{
                        BufferUtil.interpolate(i, numCards - 1, proportion, -proportion / 2.f),
                        -aspectRatio + rowInset + cardHeight / 2.f, 0f});
            }
        }
    }

    /**
     * Compute board bounds, table meshes, trick and pass spots, and compass layout
     */
    public void computeLayout() {
        // Needs cardHeight, so it runs after the first card texture is loaded. Example with
        // aspectRatio 1.777, edgeMargin 0.2, margin 0.02, rowInset 0.2 and cardHeight 0.5: the
        // bounds are left -0.78, bottom -1.057, right 0.78 and top 1.557, so tableCenter is (0,
        // 0.25) and slotSize is min(1.248, 2.614) = 1.248.
        float[] bounds = new float[4];
        bounds[0] = edgeMargin + -1.0F + margin;
        bounds[1] = -aspectRatio + rowInset + cardHeight + margin;
        bounds[2] = 1.0F - edgeMargin - margin;
        bounds[3] = aspectRatio - edgeMargin - margin;
        boardBounds = bounds;
        tableCenter = new float[]{0.0F, (bounds[1] + bounds[3]) / 2.0F};
        slotSize = Math.min((bounds[2] - bounds[0]) * 0.8F, bounds[3] - bounds[1]);
        centerRect = new float[]{
                tableCenter[0] - slotSize / 2.0F,
                tableCenter[1] - slotSize / 2.0F,
                slotSize / 2.0F + tableCenter[0],
                slotSize / 2.0F + tableCenter[1]};
        // Frame drawn around the selected card
        selectionMesh = GlHelper.buildRoundedFrame(40, cardWidth, cardHeight, cardWidth * 0.075F, 0.08F,
                new float[]{0.0F, 0.0F, 1.0F, 0.25F});
        // The felt covers the full width, from the board's bottom to the top of the screen;
        // borderMesh covers the whole screen and is the backdrop behind the round dialog.
        feltMesh = GlHelper.buildRect(new float[]{-1.0F, boardBounds[1], 1.0F, aspectRatio}, cards.hearts.ai.Colors.SHADOW);
        borderMesh = GlHelper.buildRect(new float[]{-1.0F, -aspectRatio, 1.0F, aspectRatio}, cards.hearts.ai.Colors.DIM_OVERLAY);
        // Trick spots, one per seat
        seatPositions[0] = new float[]{0.0F, tableCenter[1] - cardHeight / 2.0F, 0.0F};
        // Trick spots: the bottom and top cards sit half a card height below and above the table
        // centre, and the left and right ones one card width to each side; all of them lie flat at
        // angle 0.
        seatPositions[1] = new float[]{-cardWidth, tableCenter[1], 0.0F};
        seatPositions[2] = new float[]{0.0F, cardHeight / 2.0F + tableCenter[1], 0.0F};
        seatPositions[3] = new float[]{cardWidth, tableCenter[1], 0.0F};
        // Pass row spots
        passTargets[0] = new float[]{-cardWidth, cardHeight / 2.0F + boardBounds[1], 0.0F};
        // Pass-row spots, one card width apart and centred. Their card centres are half a height
        // above the board's bottom, so the row sits just inside the board.
        passTargets[1] = new float[]{0.0F, cardHeight / 2.0F + boardBounds[1], 0.0F};
        passTargets[2] = new float[]{cardWidth, cardHeight / 2.0F + boardBounds[1], 0.0F};
        // Keeps the pass button no wider than half the board.
        passButtonSize = Math.min(passButtonSize, (boardBounds[2] - boardBounds[0]) / 2.0F);
        // The compass fits the top-left corner, no larger than the space above the board or the
        // side margin beside it (1 - boardBounds[2], which equals edgeMargin + margin). In the
        // example above that gives min(0.25, 0.22, 0.22) = 0.22, centred at (-0.89, 1.667).
        float compass = Math.min(Math.min(compassSize, aspectRatio - boardBounds[3]), 1.0F - boardBounds[2]);
        compassSize = compass;
        compassCenter = new float[]{compass / 2.0F + -1.0F, aspectRatio - compass / 2.0F};
        compassRadius = compass / 2.0F;
    }

    /**
     * Move card between the local hand and the pass row
     * @param card Move card
     * @param card2 unused
     * @param toHand true to return the card from the pass row to the hand
     */
    public void moveCard(HandCard card, HandCard card2, boolean toHand) {
        // Both branches end in sortAndLayoutHand, which sorts the hand and stamps the time that
        // both the hand move and the pass-row move measure from.
        feltVisible = false;
        selectedCard = null;
        if (toHand) {
            // The card is appended here and only sorted into place by the call at the end.
            seatHands.get(0).add(card);
            passingCards.remove(card);
            // The remaining pass-row cards get fresh start snapshots so they slide to their new
            // spots, because passTargets is indexed by position in the row.
            if (!passingCards.isEmpty()) {
                currentPositions = new float[passingCards.size()][3];
            }
            // Extract passing cards
            for (int i = 0; i < passingCards.size(); i++) {
                currentPositions[i] = new float[]{passingCards.get(i).posX,
                        passingCards.get(i).posY, passingCards.get(i).angle};
            }
        } else {
            // A full pass row swaps its last card back into the hand
            if (passingCards.size() == 3) {
                // The card at index 2 goes back to the hand and the new card takes the last place,
                // so the row never holds more than three cards.
                seatHands.get(0).add(passingCards.get(2));
                passingCards.remove(2);
                passingCards.add(card);
                seatHands.get(0).remove(card);
            } else {
                passingCards.add(card);
                seatHands.get(0).remove(card);
            }
            // Extract passing cards
            currentPositions = new float[passingCards.size()][3];
            for (int i = 0; i < passingCards.size(); i++) {
                currentPositions[i] = new float[]{passingCards.get(i).posX,
                        passingCards.get(i).posY, passingCards.get(i).angle};
            }
        }
        // Exactly three cards arm passing through setPassReady and turn the button tint white.
        if (passingCards.size() == 3) {
            highlightColor = Colors.white;
            setPassReady(true);
        } else {
            highlightColor = cards.hearts.ai.Colors.HIGHLIGHT;
            setPassReady(false);
        }
        sortAndLayoutHand();
    }

    /**
     * Fan out the local hand around the selected card
     * @param selected selected card
     */
    public void fanOutHand(HandCard selected) {
        // The time is stamped and the selection recorded before the empty check, so an empty hand
        // still updates selectedCard.
        animStartTime = System.currentTimeMillis();
        feltVisible = false;
        selectedCard = selected;
        if (seatHands.get(0).isEmpty()) {
            return;
        }
        // Sort hand cards
        Collections.sort(seatHands.get(0), rankComparator);
        // Update start point
        startPositions.get(0).clear();
        for (HandCard card: seatHands.get(0)) {
            startPositions.get(0).add(new float[]{card.posX, card.posY, card.angle});
        }
        // Update end point
        endPositions.get(0).clear();
        int numCards = seatHands.get(0).size();
        // index drives both the gap weights and the placement branch, so selected must be a card
        // of the local hand.
        int index = seatHands.get(0).indexOf(selected);
        float count = numCards;
        // Same bottom-row height as the other layout methods use.
        float posY = -aspectRatio + rowInset + cardHeight / 2.f;
        // All cards fit in a single line
        if (count <= 2.f*(1-margin) / cardWidth)  {
            // One line
            for (int i = 0; i < numCards; i++) {
                // The single-row case matches sortAndLayoutHand, except that a dragged selected
                // card stays where it is (see addTargetPosition).
                addTargetPosition(selected, i == index,
                        ((1.f - count)/2.f + i)*cardWidth, posY, 0f);
            }
        } else {
            // Overlapped case, with gaps measured in tempSpacing t. The selected card has a
            // maxSpacing gap to its right neighbour, the gaps just outside that pair are spacing =
            // 1.1t, and all the others are t; a rightmost selection has a single 1.1t gap to its
            // left.
            float proportion = 2.f*(1-margin) - cardWidth;
            int last = numCards - 1;
            // Cards next to the selected one get 1.1 spacings
            float factor;
            // The factor is the total gap weight, with maxSpacing counted as 2t: (n - 2) + 1.1 for
            // the last index, (n - 3) + 2 + 1.1 for the first or second-from-right index, and (n -
            // 4) + 2 + 2.2 for any other.
            if (index == last) {
                factor = numCards - 2 + 1.1F;
            } else if (index != numCards - 2 && index != 0) {
                factor = numCards - 4 + 2.0F + 2.2F;
            } else {
                factor = numCards - 3 + 2.0F + 1.1F;
            }
            // Example with 13 cards, cardWidth 0.3, margin 0.02 and index 5: proportion is 1.66,
            // the factor is 13.2, t = 0.1258 and spacing = 0.1383. Since 2t = 0.2515 stays under
            // cardWidth, maxSpacing becomes 2t, and the gaps add back up to 1.66.
            float tempSpacing = proportion / factor;
            float spacing = tempSpacing * 1.1F;
            float maxSpacing = cardWidth;
            // If even the 1.1t gaps would exceed a card width, both special gaps are capped at
            // cardWidth and computeSpacing shares out what is left.
            if (spacing > maxSpacing) {
                tempSpacing = computeSpacing(maxSpacing, maxSpacing, proportion, numCards, index);
                spacing = maxSpacing;
            } else if (!(tempSpacing * 2.0F > maxSpacing)) {
                maxSpacing = tempSpacing * 2.0F;
            } else {
                // Here 2t exceeds a card width but 1.1t does not, so maxSpacing stays at cardWidth
                // and t is recomputed from the span left after it. Example with 7 cards and index
                // 3: first t = 1.66 / 7.2 = 0.2306, but 2t = 0.461 is too wide, so t = (1.66 -
                // 0.3) / 5.2 = 0.2615 and spacing = 0.2877.
                float divisor;
                if (index != last) {
                    if (index != numCards - 2 && index != 0) {
                        divisor = numCards - 4 + 2.2F;
                    } else {
                        divisor = numCards - 3 + 1.1F;
                    }
                    tempSpacing = divisor == 0.0F ? 0.0F : (proportion - maxSpacing) / divisor;
                } else {
                    // A rightmost selection has no maxSpacing gap, so the whole span is shared
                    // among the other gaps.
                    divisor = numCards - 2 + 1.1F;
                    tempSpacing = divisor != 0.0F ? proportion / divisor : 0.0F;
                }
                spacing = tempSpacing * 1.1F;
                // Checked again after the recompute, because the larger t can push 1.1t past the
                // cap.
                if (spacing > maxSpacing) {
                    tempSpacing = computeSpacing(maxSpacing, maxSpacing, proportion, numCards, index);
                    spacing = maxSpacing;
                }
            }
            // Centre of the rightmost card, half a card width plus the margin in from the right
            // edge; positions are generated from right to left starting here.
            float right = 1.f - margin - cardWidth / 2.f;
            // Set the rightmost card first, positions are reversed at the end
            addTargetPosition(selected, index == last, right, posY, 0f);
            // The selected card is rightmost, and its left neighbour sits one spacing gap away.
            if (index == last) {
                addTargetPosition(selected, false, right - spacing, posY, 0f);
                for (int i = 1; i <= numCards - 2; i++) {
                    addTargetPosition(selected, false, right - spacing - i * tempSpacing, posY, 0f);
                }
            } else if (index == numCards - 2) {
                // Second from the right: the rightmost card comes first, then the selected card
                // maxSpacing to its left, then a spacing gap.
                addTargetPosition(selected, true, right - maxSpacing, posY, 0f);
                addTargetPosition(selected, false, right - maxSpacing - spacing, posY, 0f);
                for (int i = 1; i <= numCards - 3; i++) {
                    addTargetPosition(selected, false, right - maxSpacing - spacing - i * tempSpacing, posY, 0f);
                }
            } else {
                // Middle or first index: the cards right of index + 1 go at steps of t, then index
                // + 1 after a spacing gap, the selected card after maxSpacing, index - 1 after
                // another spacing gap, and the rest at t. For index 0, the index - 1 step and the
                // trailing steps are skipped.
                for (int i = numCards - 2; i > index + 1; i--) {
                    addTargetPosition(selected, false, right - (last - i) * tempSpacing, posY, 0f);
                }
                float offset = tempSpacing * (numCards - 3 - index);
                addTargetPosition(selected, false, right - offset - spacing, posY, 0f);
                addTargetPosition(selected, true, right - offset - spacing - maxSpacing, posY, 0f);
                if (index > 0) {
                    addTargetPosition(selected, false, right - offset - spacing * 2.0F - maxSpacing, posY, 0f);
                }
                for (int i = index; i > 1; i--) {
                    addTargetPosition(selected, false, right - (numCards - 2 - i) * tempSpacing - spacing * 2.0F - maxSpacing, posY, 0f);
                }
            }
            // Reversal makes end entry i the slot of hand card i, with index 0 leftmost, matching
            // the sorted hand.
            Collections.reverse(endPositions.get(0));
        }
    }

    /**
     * Build pass arrow texture for each direction
     * @param direction pass direction
     */
    public void buildPassArrow(int direction) {
        // Directions 0, 1 and 2 draw left, right and across arrows with a matching line of text; 3
        // draws nothing and hides the pass button.
        if (direction != 3)
            showPassText = true;
        else
            showPassText = false;
        // The old arrow's slot is freed first, so repeated calls do not use up the 32 slots.
        if (arrowTexture != null) {
            releaseTexture(arrowTexture);
            arrowTexture = null;
        }
        if (direction == 3) {
            return;
        }
        Bitmap bitmap;
        Bitmap text;
        Canvas canvas;
        Paint paint;
        // All sizes are fractions of the screen width in pixels. For a 1080-pixel screen the
        // bitmap is 1296 x 583, with shaft 32, bar 54, thorn 172, border and hPadding 32, padding
        // 21, and a text area 1232 wide.
        int tWidth = (int) (screenWidth * 1.2);
        int bWidth = (int) (screenWidth * .54);
        int padding = (int) (screenWidth * .02);
        int shaft = (int) (screenWidth * .03);
        int bar = (int) (screenWidth * .05);
        int thorn = (int) (screenWidth * .16);
        int border = (int) (screenWidth * .03);
        int hPadding = (int) (screenWidth * .03);
        int imgWidth = tWidth - 2*border;
        if (direction == 0) {
            // The text area height is the bitmap height minus one arrow, both borders and the
            // arrow-to-text gap: 583 - 172 - 64 - 32 = 315 in the example.
            int imgHeight = bWidth - thorn - 2*border - hPadding;
            bitmap = Bitmap.createBitmap(tWidth, bWidth, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // Arrow pointing left
            Path path = new Path();
            // A chevron with its tip at (0, thorn/2); its arms span thorn in height and are shaft
            // thick horizontally, with the outer corners set back by bar.
            path.moveTo(bar + shaft, 0); path.lineTo(bar, 0);
            path.lineTo(0, thorn/2); path.lineTo(bar, thorn); path.lineTo(bar + shaft, thorn); path.lineTo(shaft, thorn/2);
            path.close();
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // Draw text
            text = GlHelper.textToBitmap("Pass 3 cards to the left!", 12f, Color.WHITE, 0, Bitmap.Config.ARGB_8888, tWidth);
            // Text too large for the area is shrunk by the larger of the two overshoot ratios,
            // keeping its aspect: 1400 x 100 in a 1232 x 315 area gives ratios 1.136 and 0.317, so
            // it becomes 1232 x 88.
            if (text.getWidth() > imgWidth || text.getHeight() > imgHeight) {
                float widthScale = (float) text.getWidth() / (float) imgWidth;
                float heightScale = (float) text.getHeight() / (float) imgHeight;
                float adjust = Math.max(widthScale, heightScale);
                text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / adjust), (int) (text.getHeight() / adjust), true);
            }
            // Three arrows above the text
            int centerX = tWidth / 2;
            // Left offset that centres three chevrons stepped padding + shaft apart: their total
            // width, 3*shaft + bar + 2*padding, is centred on tWidth/2.
            float fPadding = (float) (tWidth / 2 - (3 * shaft + bar)/2 - padding);
            int fBorder = bWidth - border;
            // The vertical offset puts the chevron bottoms hPadding above the text, whose bottom
            // edge is at bWidth - border.
            path.offset(fPadding, fBorder - text.getHeight() - hPadding - thorn);
            canvas.drawPath(path, paint);
            path.offset((float) padding + shaft, 0);
            canvas.drawPath(path, paint);
            path.offset((float) padding + shaft, 0);
            canvas.drawPath(path, paint);
            // Draw text
            canvas.drawBitmap(text, (float)  (centerX - text.getWidth() / 2),
                    (float) (fBorder - text.getHeight()), paint);
            // bitmapToTexture recycles the bitmap and reads the pass button's size and position,
            // so this may run only after onSurfaceChanged has loaded the button.
            arrowTexture = bitmapToTexture(bitmap);
        } else if (direction == 2) {
            // The text area loses the height of three stacked chevrons and the gaps between them.
            int imgHeight = bWidth - bar*3 - shaft*3 - padding*2 - 2*border - hPadding;
            bitmap = Bitmap.createBitmap(tWidth, bWidth, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // Arrow pointing up
            Path path = new Path();
            path.moveTo(0, bar+shaft); path.lineTo(0, bar); path.lineTo(thorn/2, 0);
            path.lineTo(thorn, bar); path.lineTo(thorn, bar + shaft); path.lineTo(thorn/2, shaft);
            path.close();
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            text = GlHelper.textToBitmap("Pass 3 cards across!", 12f, Color.WHITE, 0, Bitmap.Config.ARGB_8888, tWidth);
            if (text.getWidth() > imgWidth || text.getHeight() > imgHeight) {
                float widthScale = (float) text.getWidth() / (float) imgWidth;
                float heightScale = (float) text.getHeight() / (float) imgHeight;
                float adjust = Math.max(widthScale, heightScale);
                text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / adjust), (int) (text.getHeight() / adjust), true);
            }
            // Three arrows stacked above the text
            int centerX = tWidth / 2;
            int fBorder = bWidth - border;
            // The lowest chevron sits above the text; each following one moves up by shaft +
            // padding, so the three nest.
            path.offset(centerX - thorn/2, fBorder - text.getHeight() - hPadding - bar - shaft);
            canvas.drawPath(path, paint);
            path.offset(0, -shaft - padding);
            canvas.drawPath(path, paint);
            path.offset(0, -shaft - padding);
            canvas.drawPath(path, paint);
            canvas.drawBitmap(text, (float) (centerX - text.getWidth() / 2),
                    (float) (fBorder - text.getHeight()), paint);
            arrowTexture = bitmapToTexture(bitmap);
        } else if (direction == 1) {
            // Same sizes as the left arrow; the path is its mirror image, with the tip at (shaft +
            // bar, thorn/2).
            int imgHeight = bWidth - thorn - 2*border - hPadding;
            bitmap = Bitmap.createBitmap(tWidth, bWidth, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // Arrow pointing right
            Path path = new Path();
            path.moveTo(0, 0); path.lineTo(shaft, 0); path.lineTo(shaft+bar, thorn/2); path.lineTo(shaft, thorn);
            path.lineTo(0, thorn); path.lineTo(bar, thorn/2);
            path.close();
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            text = GlHelper.textToBitmap("Pass 3 cards to the right!", 12f, Color.WHITE, 0, Bitmap.Config.ARGB_8888, tWidth);
            if (text.getWidth() > imgWidth || text.getHeight() > imgHeight) {
                float widthScale = (float) text.getWidth() / (float) imgWidth;
                float heightScale = (float) text.getHeight() / (float) imgHeight;
                float adjust = Math.max(widthScale, heightScale);
                text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / adjust), (int) (text.getHeight() / adjust), true);
            }
            int centerX = tWidth / 2;
            float fPadding = (float) (tWidth / 2 - (3 * shaft + bar)/2 - padding);
            int fBorder = bWidth - border;
            path.offset(fPadding, fBorder - text.getHeight() - hPadding - thorn);
            canvas.drawPath(path, paint);
            path.offset((float) padding + shaft, 0);
            canvas.drawPath(path, paint);
            path.offset((float) padding + shaft, 0);
            canvas.drawPath(path, paint);
            canvas.drawBitmap(text, (float) (centerX - text.getWidth() / 2),
                    (float) (fBorder - text.getHeight()), paint);
            arrowTexture = bitmapToTexture(bitmap);
        }
    }

    /**
     * Build and upload the round score dialog texture
     * @param show show the dialog
     * @param allPointsPlayed all point cards have been played
     */
    public void buildDialog(boolean show, boolean allPointsPlayed) {
        // The old dialog texture's slot is freed even when the dialog is being hidden.
        showDialog = show;
        releaseTexture(dialogTexture);
        dialogTexture = null;
        if (show) {
            // The image is decoded unscaled, so dialogWidth and dialogHeight equal the file's
            // pixel size; the text helpers called below depend on these being set first.
            try (InputStream inputStream = activity.getAssets().open("common/round-dialog.png")) {
                VertexData dialog = new VertexData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                dialogWidth = bitmap.getWidth();
                dialogHeight = bitmap.getHeight();
                // Decoded bitmaps are immutable by default and a Canvas needs a mutable one, so
                // the image is copied into a new bitmap that the text is then drawn on.
                Bitmap result = Bitmap.createBitmap(dialogWidth, dialogHeight, bitmap.getConfig());
                Canvas canvas = new Canvas(result);
                result.getWidth();
                Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, dialogWidth, dialogHeight), p);
                bitmap.recycle();
                Bitmap text;
                // Row i shows the player whose index is order[i], for the name and both scores.
                int[] order = HeartsGame.rankPlayers(seatIndex);
                // When all point cards are out, a header line goes at 13% of the height and the
                // rows start at 33% with an 18% step, instead of 17% with 22%; row 3 then lands at
                // 87% rather than 83%.
                if (allPointsPlayed) {
                    text = renderText("All point cards have been played!", Color.WHITE, 0, 1.85f, 18f);
                    canvas.drawBitmap(text, -text.getWidth()/2 + dialogWidth*0.5f,
                            -text.getHeight()/2  + dialogHeight * 0.13f, p);
                    text.recycle();
                }
                for (int i = 0; i < 4; i++) {
                    // Player name
                    text = renderText(names()[order[i]], Color.WHITE, 0, textScale, 20f);
                    // Names start dialogPadding/2 of the width in from the left and are centred
                    // vertically on their row line.
                    canvas.drawBitmap(text, dialogPadding*dialogWidth/2,
                            -text.getHeight()/2 +
                                    (allPointsPlayed ? 0.33f + i * 0.18f : 0.17f + i * 0.22f) * dialogHeight, p);
                    text.recycle();
                    // Round score
                    drawScoreLabel(canvas, p, HeartsGame.roundScores[order[i]], i, allPointsPlayed);
                    // Total score
                    drawSeatBadge(canvas, p, HeartsGame.totalScores[order[i]], i, allPointsPlayed);
                }
                // A fixed quad 1.8 wide and 1.44 high around the origin, whatever the image
                // aspect; T runs from 1 at the bottom to 0 at the top because bitmap rows start at
                // the top.
                float[] coords = {
                        // Order of coordinates X, Y, S, T
                        -0.9f, -0.72f, 0f, 1f,
                        0.9f, -0.72f, 1f, 1f,
                        0.9f, 0.72f, 1f, 0f,
                        -0.9f, -0.72f, 0f, 1f,
                        0.9f, 0.72f, 1f, 0f,
                        -0.9f, 0.72f, 0f, 0f};
                // Write buffer
                final FloatBuffer buffer = ByteBuffer.allocateDirect(96).order(ByteOrder.nativeOrder()).asFloatBuffer();
                // 24 floats of 4 bytes fill the 96-byte direct buffer, in native byte order as GL
                // vertex data needs.
                buffer.put(coords);
                // Texture of 2 units
                dialog.width = 2f;
                dialog.height = 2f;
                dialog.buffer = buffer;
                dialog.textureSlot = allocTextureSlot();
                textureHandles[dialog.textureSlot] = Textures.loadTexture(result, dialog.textureSlot);
                result.recycle();
                dialogTexture = dialog;
            } catch (IOException e) {
                // Dialog texture stays unset
            }
        }
    }

    /**
     * Build the four seat labels from current names and scores
     */
    public void createSeatViews() {
        // The label backgrounds use the same colour as the clear colour set in onSurfaceCreated.
        layoutSeatViews(names(), HeartsGame.roundScores, HeartsGame.totalScores, Color.WHITE, 0xFF37624A, fontSize);
    }

    /**
     * Layout 4 player views around table
     * @param playerNames display names
     * @param roundScores round scores
     * @param totalScores total scores
     * @param nameColor name text color
     * @param bgColor label background color
     * @param textSize name text size
     */
    public void layoutSeatViews(String[] playerNames, int[] roundScores, int[] totalScores, int nameColor, int bgColor, float textSize) {
        // Release old view textures
        for (int i = 0; i < seatViews.length; i++) {
            // The previous labels' texture slots are freed first, since every call allocates 12
            // new ones, three per seat.
            if (seatViews[i] != null) {
                if (seatViews[i].cardSprite != null) {
                    releaseTexture(seatViews[i].cardSprite.texture);
                    seatViews[i].cardSprite.texture = null;
                }
                if (seatViews[i].leftSprite != null) {
                    releaseTexture(seatViews[i].leftSprite.texture);
                    seatViews[i].leftSprite.texture = null;
                }
                if (seatViews[i].rightSprite != null) {
                    releaseTexture(seatViews[i].rightSprite.texture);
                    seatViews[i].rightSprite.texture = null;
                }
            }
        }
        // Label height is slotScale * rowInset, 0.17 with the defaults; the name, the round-score
        // card and the total badge are all sized from it.
        float[] rgbColors = Colors.toRgbaArray(bgColor);
        // Bottom player (seat 0)
        float label = slotScale * rowInset;
        int index = seatIndex;
        // The bottom label, for the local seat, is centred in the strip along the bottom edge.
        float baseY = -aspectRatio + label/2.f;
        seatViews[0] = new CardSeat(0, totalScores[index]);
        // buildTextTexture caps the name at labelWidthRatio world units wide and label world units
        // high, because screenWidth/2 pixels make one world unit.
        VertexData texture = buildTextTexture(playerNames[index], nameColor, 0, labelWidthRatio, label, textSize);
        seatViews[0].cardSprite = new Sprite(0f, baseY , 0f, texture);
        // Left label
        texture = buildNumberCard(roundScores[index], label);
        // Texture widths are in world units. The round score sits left of the name
        // and the total right of it, each cardSpacing away.
        seatViews[0].leftSprite = new Sprite(0f - seatViews[0].cardSprite.texture.width/2f - cardSpacing - texture.width/2f, baseY, 0f, texture);
        // Right label
        texture = buildNumberBadge(totalScores[index], label);
        // The total badge sits right of the name, its centre at name width / 2 + cardSpacing +
        // badge width / 2; with a 0.6-wide name and a 0.17-wide badge that is 0.3 + 0.08 + 0.085 =
        // 0.465.
        seatViews[0].rightSprite = new Sprite(0f + seatViews[0].cardSprite.texture.width/2f + cardSpacing + texture.width/2f, baseY, 0f, texture);
        // Background bounds
        labelBounds[0] = new float[4];
        // The background spans from the round-score card's left edge to the badge's right edge,
        // plus boundsPadding on each side, and covers the full label height.
        labelBounds[0][0] = seatViews[0].leftSprite.posX - seatViews[0].leftSprite.texture.width/2f-boundsPadding;
        labelBounds[0][1] = baseY - label/2f;
        labelBounds[0][2] = seatViews[0].rightSprite.posX + seatViews[0].rightSprite.texture.width/2f+boundsPadding;
        labelBounds[0][3] = baseY + label/2f;
        seatViews[0].mesh = GlHelper.buildRect(labelBounds[0], rgbColors);
        // Player on left (seat 1)
        index = (seatIndex + 1) % 4;
        // The left label shows seat (seatIndex + 1) % 4 at x = -1 + label/2, turned -90 degrees.
        // Its width runs along y, so the round score goes above the name and the total below.
        baseY = tableCenter[1];
        seatViews[1] = new CardSeat(1, totalScores[index]);
        texture = buildTextTexture(playerNames[index], nameColor, 0, labelWidthRatio, label, textSize);
        seatViews[1].cardSprite = new Sprite(- 1f + label/2f, baseY, -90f, texture);
        // Left label
        texture = buildNumberCard(roundScores[index], label);
        seatViews[1].leftSprite = new Sprite(- 1f + label/2f , baseY + seatViews[1].cardSprite.texture.width/2f + cardSpacing + texture.width/2f, -90f, texture);
        // Right label
        texture = buildNumberBadge(totalScores[index], label);
        seatViews[1].rightSprite = new Sprite(- 1f + label/2f, baseY - seatViews[1].cardSprite.texture.width/2f - cardSpacing - texture.width/2f, -90f, texture);
        // Background bounds, rotated a quarter turn
        labelBounds[1] = new float[4];
        // Rotated labels swap axes: x spans the label strip from -1 to -1 + label, and y spans
        // from the badge's lower end to the round card's upper end.
        labelBounds[1][0] = -1f + label/2f - label/2f;
        labelBounds[1][1] = seatViews[1].rightSprite.posY - seatViews[1].rightSprite.texture.width/2f-boundsPadding;
        labelBounds[1][2] = -1f + label/2f + label/2f;
        labelBounds[1][3] = seatViews[1].leftSprite.posY + seatViews[1].leftSprite.texture.width/2f+boundsPadding;
        seatViews[1].mesh = GlHelper.buildRect(labelBounds[1], rgbColors);
        // Top player (seat 2)
        index = (seatIndex + 2) % 4;
        // The top label, for seat (seatIndex + 2) % 4, is centred in a strip along the top edge
        // and laid out like the bottom one.
        baseY = aspectRatio - label/2f;
        seatViews[2] = new CardSeat(2, totalScores[index]);
        texture = buildTextTexture(playerNames[index], nameColor, 0, labelWidthRatio, label, textSize);
        seatViews[2].cardSprite = new Sprite(0f , baseY , 0f, texture);
        // Left label
        texture = buildNumberCard(roundScores[index], label);
        seatViews[2].leftSprite = new Sprite(0f - seatViews[2].cardSprite.texture.width/2f - cardSpacing - texture.width/2f, baseY, 0f, texture);
        // Right label
        texture = buildNumberBadge(totalScores[index], label);
        seatViews[2].rightSprite = new Sprite(0f + seatViews[2].cardSprite.texture.width/2f + cardSpacing + texture.width/2f, baseY, 0f, texture);
        // Background bounds
        labelBounds[2] = new float[4];
        labelBounds[2][0] = seatViews[2].leftSprite.posX - seatViews[2].leftSprite.texture.width/2f-boundsPadding;
        labelBounds[2][1] = baseY - label/2f;
        labelBounds[2][2] = seatViews[2].rightSprite.posX + seatViews[2].rightSprite.texture.width/2f+boundsPadding;
        labelBounds[2][3] = baseY + label/2f;
        seatViews[2].mesh = GlHelper.buildRect(labelBounds[2], rgbColors);
        // Player to the right (seat 3)
        index = (seatIndex + 3) % 4;
        // The right label, for seat (seatIndex + 3) % 4, is turned +90 degrees, so the round score
        // goes below the name and the total above, mirroring the left label.
        baseY = tableCenter[1];
        seatViews[3] = new CardSeat(3, totalScores[index]);
        // Name
        texture = buildTextTexture(playerNames[index], nameColor, 0, labelWidthRatio, label, textSize);
        seatViews[3].cardSprite = new Sprite(1f - label/2f, baseY, 90f, texture);
        // Round Score, left side
        texture = buildNumberCard(roundScores[index], label);
        seatViews[3].leftSprite = new Sprite(1f - label/2f , baseY - seatViews[3].cardSprite.texture.width/2f - cardSpacing - texture.width/2f, 90f, texture);
        // Total score, right side
        texture = buildNumberBadge(totalScores[index], label);
        seatViews[3].rightSprite = new Sprite(1f - label/2f, baseY + seatViews[3].cardSprite.texture.width/2f + cardSpacing + texture.width/2f, 90f, texture);
        // Background bounds
        labelBounds[3] = new float[4];
        // x spans from 1 - label to 1, and y from the round card's lower end to the badge's upper
        // end.
        labelBounds[3][0] = 1f - label/2f - label/2f;
        labelBounds[3][1] = seatViews[3].leftSprite.posY - seatViews[3].leftSprite.texture.width/2f-boundsPadding;
        labelBounds[3][2] = 1f - label/2f + label/2f;
        labelBounds[3][3] = seatViews[3].rightSprite.posY + seatViews[3].rightSprite.texture.width/2f+boundsPadding;
        seatViews[3].mesh = GlHelper.buildRect(labelBounds[3], rgbColors);
    }

    /**
     * Add an end position for the local hand animation
     * @param card selected card
     * @param currentCard whether this slot belongs to the selected card
     * @param posX target x
     * @param posY target y
     * @param angle target angle
     */
    public final void addTargetPosition(HandCard card, boolean currentCard, float posX, float posY, float angle) {
        // While a card is dragged, the selected card's slot becomes its current position at angle
        // 0, so the relayout moves the other cards and leaves the dragged one where it is.
        if (dragMode() == 1 && currentCard)  {
            // Selected card keeps its place
            endPositions.get(0).add(new float[] {card.posX, card.posY, 0f});
        } else {
            endPositions.get(0).add(new float[]{posX, posY, angle});
        }
    }

    /**
     * True when (x, y), in world units, falls strictly inside the button's box around
     * passButtonPos; false until the button has been loaded.
     */
    public boolean isPassButtonHit(float x, float y) {
        return passButtonTexture != null
                && passButtonPos != null
                && x > passButtonPos[0] - passButtonTexture.width/2f
                && x < passButtonTexture.width/2f + passButtonPos[0]
                && y > passButtonPos[1] - passButtonTexture.height/2f
                && y < passButtonTexture.height/2f + passButtonPos[1];
    }

    /**
     * Draw round score of one dialog row
     * @param canvas Canvas
     * @param paint  Brush
     * @param score card score
     * @param index row index
     * @param finalRound all point cards have been played
     */
    public void drawScoreLabel(Canvas canvas, Paint paint, int score, int index, boolean finalRound) {
        // The text reads "+score:" and is right-aligned, its right edge labelGap/2 of the width
        // short of the bar column. With the defaults, the bar starts at 68.5% of the width and the
        // label ends at 63.5%.
        Bitmap scoreNum = renderText("+" + score + ":", Color.WHITE, 0, 0.7f, 20f);
        canvas.drawBitmap(scoreNum,
                dialogWidth*(1f - dialogPadding/2f-dialogGap/2f - labelGap/2f)  - scoreNum.getWidth(),
                -scoreNum.getHeight()/2  +
                        (finalRound ? 0.33f + index * 0.18f : 0.17f + index * 0.22f) * dialogHeight, paint);
        scoreNum.recycle();
    }

    // Round score dialog
    public void drawDialog() {
        // Draws the full-screen borderMesh under the dialog texture, which is centred on the
        // screen.
        if (showDialog) {
            DrawBatch midMesh = borderMesh;
            float[] color = Colors.white;
            // Draw background
            glUseProgram(colorProgram);
            // Translating by zero and rotating by zero leave mvpMatrix equal to projectionMatrix.
            Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, 0f, 0f, 0f);
            Matrix.rotateM(mvpMatrix, 0, 0f, 0f, 0f, 1.0f);
            glUniformMatrix4fv(colorMatrixLoc, 1, false, mvpMatrix, 0);
            // color
            glUniform4fv(colorUniformLoc, 1, color, 0);
            GlHelper.bindColorVertices(midMesh.vertices, colorPositionLoc, colorAttribLoc);
            // Draw triangles
            midMesh.command.draw();
            // Draw dialog
            drawTexture(dialogTexture, color, 0f, 0f);
        }
    }

    /**
     * Draw the selected card with its highlight frame
     */
    public final void drawSelectedCard() {
        // Runs after everything except the dialog, so the dragged card and its frame are on top;
        // onDrawFrame skips that card in the hand and in the pass row.
        if (dragMode() == 1) {
            HandCard card = selectedCard;
            if (card != null) {
                float[] color = Colors.white;
                drawCard(card, color);
                // The frame mesh is centred on the card's stored position, with that translation
                // as its only transform.
                float posX = selectedCard.posX;
                float posY = selectedCard.posY;
                glUseProgram(colorProgram);
                Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, posX, posY, 0f);
                glUniformMatrix4fv(colorMatrixLoc, 1, false, mvpMatrix, 0);
                glUniform4fv(colorUniformLoc, 1, color, 0);
                GlHelper.bindColorVertices(selectionMesh.vertices, colorPositionLoc, colorAttribLoc);
                selectionMesh.command.draw();
            }
        }
    }

    /**
     * Draw total score progress bar of one dialog row
     * @param canvas Canvas
     * @param paint  Brush
     * @param total total score
     * @param index row index
     * @param finalRound all point cards have been played
     */
    public void drawSeatBadge(Canvas canvas, Paint paint, int total, int index, boolean finalRound) {
        double gap = dialogGap;
        double width = dialogWidth;
        // Sizes come from the dialog width: with 1000 pixels and dialogGap 0.55, the bar is 275 x
        // 93 with corner radius 9 and border 4.
        int barWidth = (int) (0.5 * gap * width);
        int barHeight = (int) (gap * 0.17 * width);
        int radius = barHeight / 10;
        int border = barHeight / 20;
        int limit = HeartsGame.scoreLimit;
        int filled;
        // The fill grows with the total and is full at scoreLimit or above; integer arithmetic
        // truncates, so a total of 37 with a limit of 100 gives 275 * 37 / 100 = 101 pixels.
        if (total >= limit) {
            filled = barWidth;
        } else {
            filled = barWidth * total / limit;
        }
        // Rounded track
        Bitmap track = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
        Canvas trackCanvas = new Canvas(track);
        Paint trackPaint = new Paint();
        trackPaint.setColor(0xFF787878);
        trackPaint.setAntiAlias(true);
        float height = barHeight;
        trackCanvas.drawRoundRect(new RectF(0, 0, barWidth, height), radius, radius, trackPaint);
        // Progress clipped to the track
        Paint maskPaint = new Paint();
        Bitmap bar = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
        Canvas barCanvas = new Canvas(bar);
        // The track is copied in with plain paint, then SRC_ATOP lets the red fill paint only
        // where the track is opaque, so the fill keeps the rounded corners.
        barCanvas.drawBitmap(track, 0, 0, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // A fill of zero or less draws no progress bitmap, because a bitmap needs a positive
        // width.
        if (filled > 0) {
            Bitmap progress = Bitmap.createBitmap(filled, barHeight, Bitmap.Config.ARGB_8888);
            Canvas progressCanvas = new Canvas(progress);
            Paint progressPaint = new Paint();
            progressPaint.setColor(0xFFCB4335);
            progressCanvas.drawRect(0, 0, filled, height, progressPaint);
            barCanvas.drawBitmap(progress, 0, 0, maskPaint);
        }
        // The total is centred on the bar.
        Bitmap text = GlHelper.textToBitmap(BufferUtil.concat("", total), 20f, Color.WHITE, 0, Bitmap.Config.ARGB_8888, dialogWidth);
        barCanvas.drawBitmap(text, barWidth / 2 - text.getWidth() / 2, barHeight / 2 - text.getHeight() / 2, null);
        // Black outline
        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        // The black frame is border pixels larger on each side, with its corner radius grown by
        // the same amount so the outline stays even around the corners.
        int outlineWidth = barWidth + border * 2;
        int outlineHeight = barHeight + border * 2;
        Bitmap framed = Bitmap.createBitmap(outlineWidth, outlineHeight, Bitmap.Config.ARGB_8888);
        Canvas framedCanvas = new Canvas(framed);
        float outlineRadius = radius + border;
        framedCanvas.drawRoundRect(new RectF(0, 0, outlineWidth, outlineHeight), outlineRadius, outlineRadius, outlinePaint);
        float inset = border;
        framedCanvas.drawBitmap(bar, inset, inset, null);
        // The left edge sits at the bar column, centred vertically on the same row line as the
        // names and round scores.
        float posX = (1f - dialogPadding/2f - dialogGap/2f) * dialogWidth;
        float offsetY = -framed.getHeight() / 2;
        canvas.drawBitmap(framed, posX,
                (index * (finalRound ? 0.18f : 0.22f) + (finalRound ? 0.33f : 0.17f)) * dialogHeight + offsetY, paint);
        framed.recycle();
    }

    /**
     * Decodes the image unscaled and closes the stream; the quad is width wide with the image's
     * aspect and centred on the origin.
     */
    public final VertexData loadPassButton(InputStream stream, float width) throws IOException {
        VertexData texture = new VertexData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        float height;
        height = width*((float) bitmap.getHeight() / (float) bitmap.getWidth());
        final float[] coordinates = {
                // Order of coordinates: X, Y, S, T
                // Triangle 1
                -width/2f, -height/2f, 0f, 1f,
                width/2f, -height/2f, 1f, 1f,
                width/2f, height/2f, 1f, 0f,
                // Triangle 2
                -width/2f, -height/2f, 0f, 1f,
                width/2f, height/2f, 1f, 0f,
                -width/2f, height/2f, 0f, 0f
        };
        // 24 floats of 4 bytes each.
        final FloatBuffer buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(96), coordinates);
        texture.width = width;
        texture.height = height;
        texture.buffer = buffer;
        texture.textureSlot = allocTextureSlot();
        textureHandles[texture.textureSlot] = Textures.loadTexture(bitmap, texture.textureSlot);
        bitmap.recycle();
        return texture;
    }

    /**
     * Closes the stream itself. The quad is built from cardWidth and cardHeight as they stand at
     * the time of the call.
     */
    public final VertexData loadCardTexture(InputStream stream) throws IOException {
        VertexData texture = new VertexData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        // Runs only on the first call, before computeLayout builds selectionMesh, and keeps the
        // lowest of three caps: a height budget minus room scaled by passButtonSize; spreadFactor
        // + 1 card heights over the screen height; and three cards across the space inside the
        // edge margins. With aspectRatio 1.777, image ratio 1.4 and the defaults, these give
        // 0.803, 0.741 and 0.52, so cardWidth stays 0.52 and cardHeight becomes 0.728.
        if (selectionMesh == null) {
            // Card size is computed once, before the table layout exists
            float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
            float available = aspectRatio * 2.0F - rowInset * 2.0F - margin * 3.0F;
            cardWidth = Math.min(cardWidth,
                    (available - passButtonSize * 2.0F * 0.454545F - passButtonSize * 0.5F) / ratio / 2.0F);
            cardWidth = Math.min(cardWidth,
                    (aspectRatio * 2.0F - rowInset * 2.0F - margin * 2.0F) / (spreadFactor + 1.0F) / ratio);
            cardWidth = Math.min(cardWidth, (2.0F - margin * 2.0F - edgeMargin * 2.0F) / 3.0F);
            cardHeight = cardWidth * ratio;
        }
        // Now write buffer
        float[] coordinates = {
                // Order of coordinates: X, Y, S, T
                // Top-left quarter
                -cardWidth, 0f, 0f, 0.5f,
                0f, 0f, 0.5f, 0.5f,
                0f, cardHeight, 0.5f, 0f,
                -cardWidth, 0f, 0f, 0.5f,
                0f, cardHeight, 0.5f, 0f,
                -cardWidth, cardHeight, 0f, 0f,
                // Top-right quarter
                0f, 0f, 0.5f, 0.5f,
                cardWidth, 0f, 1f, 0.5f,
                cardWidth, cardHeight, 1f, 0f,
                0f, 0f, 0.5f, 0.5f,
                cardWidth, cardHeight, 1f, 0f,
                0f, cardHeight, 0.5f, 0f,
                // Bottom-left quarter
                -cardWidth, -cardHeight, 0f, 1f,
                0f, -cardHeight, 0.5f, 1f,
                0f, 0f, 0.5f, 0.5f,
                -cardWidth, -cardHeight, 0f, 1f,
                0f, 0f, 0.5f, 0.5f,
                -cardWidth, 0f, 0f, 0.5f,
                // Bottom-right quarter
                0f, -cardHeight, 0.5f, 1f,
                cardWidth, -cardHeight, 1f, 1f,
                cardWidth, 0f, 1f, 0.5f,
                0f, -cardHeight, 0.5f, 1f,
                cardWidth, 0f, 1f, 0.5f,
                0f, 0f, 0.5f, 0.5f
        };
        // Four quads of six vertices, 96 floats of 4 bytes. Each quad is one card in size, placed
        // in one quadrant around the origin and mapped to the same quadrant of the image
        // (top-left, top-right, bottom-left, bottom-right); drawCard shifts by half a card to
        // centre the chosen quad.
        final FloatBuffer buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(384), coordinates);
        // The recorded size covers all four quadrants, twice the card in each direction.
        texture.width = cardWidth*2f;
        texture.height = cardHeight*2f;
        texture.buffer = buffer;
        texture.textureSlot = allocTextureSlot();
        textureHandles[texture.textureSlot] = Textures.loadTexture(bitmap, texture.textureSlot);
        bitmap.recycle();
        return texture;
    }

    /**
     * Convert Bitmap to texture vertices
     * @param b Bitmap read
     * @return texture data
     */
    public final VertexData bitmapToTexture(Bitmap b) {
        // Width is twice the pass button but no wider than the space inside the edge margins, and
        // height keeps the bitmap's aspect. Reads passButtonPos and passButtonTexture, so both
        // must already be loaded; the bitmap is recycled after upload, so callers must not use it
        // again.
        VertexData texture = new VertexData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        float height;
        float x;
        x = Math.min(passButtonSize * 2f, 2f - edgeMargin*2f - margin*2f);
        height = x*((float) b.getHeight() / (float) b.getWidth());
        float center = passButtonPos[1];
        float buttonHeight = passButtonTexture.height;
        final float[] coordinates = {
                // Order of coordinates: X, Y, S, T
                // Triangle 1
                -x/2f, -height/2f, 0f, 1f,
                x/2f, -height/2f, 1f, 1f,
                x/2f, height/2f, 1f, 0f,
                // Triangle 2
                -x/2f, -height/2f, 0f, 1f,
                x/2f, height/2f, 1f, 0f,
                -x/2f, height/2f, 0f, 0f
        };
        final FloatBuffer buffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(96), coordinates);
        texture.width = x;
        texture.height = height;
        texture.buffer = buffer;
        texture.textureSlot = allocTextureSlot();
        textureHandles[texture.textureSlot] = Textures.loadTexture(b, texture.textureSlot);
        b.recycle();
        return texture;
    }

    /**
     * Get available texture slot
     *
     * @return slot index, or -1 when none is free
     */
    public final int allocTextureSlot() {
        // The first free slot wins and is marked taken. Java starts the flags as false, so every
        // call returns -1 until onSurfaceChanged marks all 32 slots free.
        for (int i = 0; i < textureSlotFree.length; i++) {
            if (textureSlotFree[i]) {
                textureSlotFree[i] = false;
                return i;
            }
        }
        return -1;
    }

    /**
     * Card at a flat index across the four groups of the local seat
     *
     * @param cards cards per seat and group
     * @param counts card count per seat and group
     * @param index flat card index
     * @return card at that index
     */
    public final Card pickCard(Card[][][] cards, int[][] counts, int index) {
        // Only the local seat's groups are read; seatIndex selects both the cards and the counts.
        int seat = seatIndex;
        // Groups 0 to 3 are laid end to end. Example with counts 3, 4, 2, 4: index 8 is past 3 + 4
        // but under 9, so it is group 2, index 1. Any index past the first three groups goes to
        // group 3 without a bound check.
        if (index < counts[seat][0]) {
            return cards[seat][0][index];
        }
        if (index < counts[seat][0] + counts[seat][1]) {
            return cards[seat][1][index - counts[seat][0]];
        }
        if (index < counts[seat][0] + counts[seat][1] + counts[seat][2]) {
            return cards[seat][2][index - counts[seat][0] - counts[seat][1]];
        }
        return cards[seat][3][index - counts[seat][0] - counts[seat][1] - counts[seat][2]];
    }

    /**
     * Query card texture by rank
     * @param card Card data
     * @return texture for the rank, or null
     */
    public final VertexData textureFor(Card card) {
        // Ranks 2 to 14 each have their own texture, ranks 0, 15 and 16 share the joker texture,
        // and any other rank gives null.
        switch (card.rank) {
            case 0:
            case 15:
            case 16: return jokerTexture;
            case 2: return twoTexture;
            case 3: return threeTexture;
            case 4: return fourTexture;
            case 5: return fiveTexture;
            case 6: return sixTexture;
            case 7: return sevenTexture;
            case 8: return eightTexture;
            case 9: return nineTexture;
            case 10: return tenTexture;
            case 11: return jackTexture;
            case 12: return queenTexture;
            case 13: return kingTexture;
            case 14: return aceTexture;
            default: return null;
        }
    }

    /**
     * Build small rounded-corner card for round points
     * @param count round score
     * @param maxHeight label height
     * @return texture data
     */
    public final VertexData buildNumberCard(int count, float maxHeight) {
        Bitmap text;
        Bitmap result;
        Canvas canvas;
        Paint paint;
        Paint alphaMask;
        Bitmap temp;
        Canvas mask;
        RectF rect;
        // A square image one fifth of the screen width, with corners rounded by a fifth of its
        // side: 216 pixels and radius 43 on a 1080-pixel screen.
        int imgWidth = screenWidth / 5;
        int imgHeight = imgWidth;
        float radius = imgWidth / 5;
        // Draw background
        result = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColor(0xFF787878);
        paint.setAntiAlias(true);
        rect = new RectF(0, 0, imgWidth, imgHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        alphaMask = new Paint();
        temp = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        mask = new Canvas(temp);
        mask.drawBitmap(result, 0, 0, alphaMask);
        // Get text
        text = GlHelper.textToBitmap(BufferUtil.concat("", count), 20f, Color.WHITE, 0, Bitmap.Config.ARGB_8888,
                (int) (imgWidth * 2 / rowInset / 0.85F));
        // The number is shrunk, keeping its aspect, to fit within 95% of the side.
        int pixel = (int) (imgWidth * .95);
        if (text.getWidth() > pixel || text.getHeight() > pixel) {
            float widthScale = (float) text.getWidth() / pixel;
            float heightScale = (float) text.getHeight() / pixel;
            float adjust = Math.max(widthScale, heightScale);
            text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / adjust), (int) (text.getHeight() / adjust), true);
        }
        mask.drawBitmap(text, imgWidth/2 - text.getWidth()/2, imgHeight/2 - text.getHeight()/2, paint);
        // Convert view size to label scale
        float size = maxHeight * 0.85F;
        // The quad is given 85% of the label height for both sides, 0.1445 for a 0.17 label.
        VertexData quad = GlHelper.buildQuad(size, size);
        quad.textureSlot = allocTextureSlot();
        textureHandles[quad.textureSlot] = Textures.loadTexture(temp, quad.textureSlot);
        return quad;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clear screen
        glClear(GL_COLOR_BUFFER_BIT);
        // The screen is cleared every frame, but nothing else is drawn until onSurfaceChanged has
        // loaded the textures and laid out the table.
        if (!surfaceReady) {
            return;
        }
        // Depth testing is off, so draw order is stacking order: felt, compass, pass button and
        // arrow, hands, trick, pass row, seat labels, dragged card, dialog.
        if (feltVisible) {
            // Draw felt
            glUseProgram(colorProgram);
            glUniformMatrix4fv(colorMatrixLoc, 1, false, projectionMatrix, 0);
            // Apply layer
            glUniform4fv(colorUniformLoc, 1, Colors.white, 0);
            // Board
            GlHelper.bindColorVertices(feltMesh.vertices, colorPositionLoc, colorAttribLoc);
            feltMesh.command.draw();
        }
        // Spinning compass ring
        if (spinning) {
            glUseProgram(colorProgram);
            Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, compassCenter[0], compassCenter[1], 0f);
            glUniformMatrix4fv(colorMatrixLoc, 1, false, mvpMatrix, 0);
            // Set color
            glUniform4fv(colorUniformLoc, 1, Colors.white, 0);
            // An arc of a ring between 85% and 100% of compassRadius. The start and end angles are
            // one function of the clock, evaluated now and a fixed time later, so both ends move
            // and the arc's length changes as it turns.
            long current = System.currentTimeMillis();
            // Start and end angles of the arc, both eased over time
            double startTime = current;
            double doubled = current * 2L;
            double startAngle = (startTime - Math.cos(doubled * Math.PI / 1500.0) * 238.73241463784302) * 1.8 * Math.PI / 1500.0;
            long end = current + 562L;
            double endTime = end;
            double endDoubled = end * 2L;
            double sweep = (endTime - Math.cos(endDoubled * Math.PI / 1500.0) * 238.73241463784302) * 1.8 * Math.PI / 1500.0 - startAngle;
            // 40 segments of two triangles give 240 vertices at 6 floats each, 1440 floats or 5760
            // bytes; the buffer is rebuilt every frame.
            float[] coords = new float[1440];
            int pos = 0;
            for (int i = 0; i < 40; ) {
                // Angular increments
                double angle_one = (double) i * sweep / 40.0 + startAngle;
                i++;
                double angle_two = (double) i * sweep / 40.0 + startAngle;
                float x_1 = (float) Math.cos(angle_one)*compassRadius*0.85f;
                float y_1 = (float) Math.sin(angle_one)*compassRadius*0.85f;
                float x_2 = (float) Math.cos(angle_one)*compassRadius;
                float y_2 = (float) Math.sin(angle_one)*compassRadius;
                float x_3 = (float) Math.cos(angle_two)*compassRadius*0.85f;
                float y_3 = (float) Math.sin(angle_two)*compassRadius*0.85f;
                float x_4 = (float) Math.cos(angle_two)*compassRadius;
                float y_4 = (float) Math.sin(angle_two)*compassRadius;
                // Triangle 1
                pos = GlHelper.putVertex(coords, x_1, y_1, Colors.green, pos);
                pos = GlHelper.putVertex(coords, x_2, y_2, Colors.green, pos);
                pos = GlHelper.putVertex(coords, x_4, y_4, Colors.green, pos);
                // Triangle 2
                pos = GlHelper.putVertex(coords, x_1, y_1, Colors.green, pos);
                pos = GlHelper.putVertex(coords, x_4, y_4, Colors.green, pos);
                pos = GlHelper.putVertex(coords, x_3, y_3, Colors.green, pos);
            }
            GlHelper.bindColorVertices(BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(5760), coords),
                    colorPositionLoc, colorAttribLoc);
            glDrawArrays(GL_TRIANGLES, 0, 240);
        }
        // Pass button
        if (phase() == 0 && showPassText) {
            // The pass button shows only in the pass phase, and only when the round has a pass
            // direction.
            float[] color = highlightColor;
            drawTexture(passButtonTexture, color, passButtonPos[0], passButtonPos[1]);
        }
        if (arrowTexture != null) {
            float[] color = Colors.white;
            // The arrow is centred above the pass button, a margin clear of its top edge.
            float positionX = passButtonPos[0],
                    positionY = passButtonPos[1] + passButtonTexture.height/2f + margin + arrowTexture.height/2f;
            drawTexture(arrowTexture, color, positionX, positionY);
        }
        // Draw cards
        for (int col = 3; col >= 0; col--) {
            // Columns are drawn from 3 down to 0, so the local hand ends up on top. A column
            // animates only while both its lists are filled, and the lists are read by hand index,
            // so they must be as long as the hand.
            if (!startPositions.get(col).isEmpty() && !endPositions.get(col).isEmpty()) {
                long elapsed = System.currentTimeMillis() - animStartTime;
                // Gather card animation
                if (collectingHand) {
                    // Each value is blended from start to end by elapsed time, with the start
                    // weighted (350 - elapsed) / 350; at 175 ms the start weight is one half.
                    if (elapsed < 350) {
                        for (int i = 0; i < seatHands.get(col).size(); i++) {
                            HandCard card = seatHands.get(col).get(i);
                            card.posX = BufferUtil.mulDivAdd(endPositions.get(col).get(i)[0], elapsed, 350,
                                    (startPositions.get(col).get(i)[0] * (350f-(float) elapsed))/350f);
                            card.posY = BufferUtil.mulDivAdd(endPositions.get(col).get(i)[1], elapsed, 350,
                                    (startPositions.get(col).get(i)[1] * (350f-(float) elapsed))/350f);
                            card.angle = BufferUtil.mulDivAdd(endPositions.get(col).get(i)[2], elapsed, 350,
                                    (startPositions.get(col).get(i)[2] * (350f-(float) elapsed))/350f);
                            // Only mask, not remove card
                            if (col == 0) {
                                // In the pass phase, or with no restriction, every card is white;
                                // otherwise cards outside restricted are drawn dark but stay in
                                // the hand.
                                if (phase() == 0
                                        || restricted == null
                                        || anyMatches(restricted, card.card)) {
                                    drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                                } else {
                                    drawRotatedCard(card, cards.hearts.ai.Colors.GRAY_DARK, card.angle, 0f, 0f, 1f);
                                }
                            } else {
                                drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                            }
                        }
                    } else { // Finished animation, draw card directly
                        for (int i = 0; i < seatHands.get(col).size(); i++) {
                            HandCard card = seatHands.get(col).get(i);
                            // Past the duration, the cards snap to their ends and both lists are
                            // cleared, so later frames take the static branch.
                            card.posX = endPositions.get(col).get(i)[0];
                            card.posY = endPositions.get(col).get(i)[1];
                            card.angle = endPositions.get(col).get(i)[2];
                            if (col == 0) {
                                if (phase() == 0
                                        || restricted == null
                                        || anyMatches(restricted, card.card)) {
                                    drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                                } else {
                                    drawRotatedCard(card, cards.hearts.ai.Colors.GRAY_DARK, card.angle, 0f, 0f, 1f);
                                }
                            } else {
                                drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                            }
                        }
                        startPositions.get(col).clear();
                        endPositions.get(col).clear();
                    }
                } else {
                    // Ordinary relayouts run for 75 ms, with the same blending.
                    if (elapsed < 75) {
                        for (int i = 0; i < seatHands.get(col).size(); i++) {
                            HandCard card = seatHands.get(col).get(i);
                            card.posX = BufferUtil.mulDivAdd(endPositions.get(col).get(i)[0], elapsed, 75,
                                    (startPositions.get(col).get(i)[0] * (75f-(float) elapsed))/75f);
                            card.posY = BufferUtil.mulDivAdd(endPositions.get(col).get(i)[1], elapsed, 75,
                                    (startPositions.get(col).get(i)[1] * (75f-(float) elapsed))/75f);
                            card.angle = BufferUtil.mulDivAdd(endPositions.get(col).get(i)[2], elapsed, 75,
                                    (startPositions.get(col).get(i)[2] * (75f-(float) elapsed))/75f);
                            // Only mask without removing card
                            if (col == 0) {
                                if (phase() == 0
                                        || restricted == null
                                        || anyMatches(restricted, card.card)) {
                                    drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                                } else {
                                    drawRotatedCard(card, cards.hearts.ai.Colors.GRAY_DARK, card.angle, 0f, 0f, 1f);
                                }
                            } else {
                                drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                            }
                        }
                    } else { // Complete, draw cards
                        for (int i = 0; i < seatHands.get(col).size(); i++) {
                            HandCard card = seatHands.get(col).get(i);
                            card.posX = endPositions.get(col).get(i)[0];
                            card.posY = endPositions.get(col).get(i)[1];
                            card.angle = endPositions.get(col).get(i)[2];
                            if (col == 0) {
                                if (phase() == 0
                                        || restricted == null
                                        || anyMatches(restricted, card.card)) {
                                    drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                                } else {
                                    drawRotatedCard(card, cards.hearts.ai.Colors.GRAY_DARK, card.angle, 0f, 0f, 1f);
                                }
                            } else {
                                drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                            }
                        }
                        startPositions.get(col).clear();
                        endPositions.get(col).clear();
                    }
                }
            } else if (seatHands.get(col).size() > 0) {
                for (HandCard card: seatHands.get(col)) {
                    // The dragged card is left for drawSelectedCard, so it appears on top.
                    if (dragMode() == 1 && card == selectedCard) {
                        continue;
                    }
                    // Only mask without removing card
                    if (col == 0) {
                        if (phase() == 0
                                || restricted == null
                                || anyMatches(restricted, card.card)) {
                            drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                        } else {
                            drawRotatedCard(card, cards.hearts.ai.Colors.GRAY_DARK, card.angle, 0f, 0f, 1f);
                        }
                    } else {
                        drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                    }
                }
            }
        }
        if (trickAnimating) {
            long time = System.currentTimeMillis() - animStartTime;
            // startTrickAnimation may set the start 350 ms ahead; until then elapsed is negative
            // and the trick stays where it lies.
            if (time < 0) {
                // Trick waits on the table
                for (int i = 0; i < trickCards.size(); i++) {
                    HandCard card = trickCards.get(i);
                    drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                }
            } else if (time < 150) {
                // Gather the four cards to the center
                for (int i = 0; i < 4; i++) {
                    // For the first 150 ms, all four cards slide from their seat spots to the
                    // table centre, so this phase needs a full trick.
                    HandCard card = trickCards.get(i);
                    // Game seat to screen column: with seatIndex 1, seat 0 gives (0 + 4 - 1) % 4 =
                    // 3, the right-hand spot.
                    int seat = (trickSeats.get(i) + 4 - seatIndex) % 4;
                    float remaining = (float) (150L - time);
                    card.posX = BufferUtil.mulDivAdd(tableCenter[0], time, 150,
                            seatPositions[seat][0] * remaining / 150);
                    card.posY = BufferUtil.mulDivAdd(tableCenter[1], time, 150,
                            seatPositions[seat][1] * remaining / 150);
                    drawCard(card, Colors.white);
                }
            } else if (time < 375) {
                // Flip the top card away
                HandCard card = trickCards.get(3);
                card.posX = tableCenter[0];
                card.posY = tableCenter[1];
                drawRotatedCard(card, Colors.white, (time - 150L) * 90.0F / 225.0F, 0f, 1f, 0f);
            } else if (time < 600) {
                // Flip the card back in face down
                HandCard card = flyingCard;
                card.posX = tableCenter[0];
                card.posY = tableCenter[1];
                // From 375 to 600 ms, flyingCard turns back from 90 to 0 degrees; at 375 ms the
                // angle is 225 * 90 / 225 = 90.
                drawRotatedCard(card, Colors.white, (225L - (time - 150L - 225L)) * 90.0F / 225.0F, 0f, 1f, 0f);
            } else if (time < 900) {
                // From 600 to 900 ms, flight runs from 0 to 300.
                long flight = time - 150L - 450L;
                HandCard card = flyingCard;
                // Highest card of the leading suit wins
                int index = 0;
                // The index moves only to a card of the same suit as the current best, so the best
                // always stays in card 0's suit, and ties keep the earlier card. Example: a
                // leading 5, then a 9 of another suit, then a 10 and a 3 of the lead suit gives
                // index 2.
                for (int i = 1; i < 4; i++) {
                    if (trickCards.get(i).card.suit == trickCards.get(index).card.suit
                            && trickCards.get(i).card.rank > trickCards.get(index).card.rank) {
                        index = i;
                    }
                }
                // Fly to winner player
                int playerElem = (trickSeats.get(index) + 4 - seatIndex) % 4;
                float[] target;
                switch (playerElem) {
                    case 0:
                        // The exit points lie half a card beyond the screen edge on the winner's
                        // side.
                        target = new float[]{0.0F, -aspectRatio - cardHeight / 2.0F};
                        break;
                    case 1:
                        target = new float[]{-1.0F - cardWidth / 2.0F, tableCenter[1]};
                        break;
                    case 2:
                        target = new float[]{0.0F, cardHeight / 2.0F + aspectRatio};
                        break;
                    case 3:
                        target = new float[]{cardWidth / 2.0F + 1.0F, tableCenter[1]};
                        break;
                    default:
                        target = null;
                }
                // Blends from the table centre toward the exit point over 300 ms.
                float remaining = (float) (300L - flight);
                card.posX = BufferUtil.mulDivAdd(target[0], flight, 300, tableCenter[0] * remaining / 300);
                card.posY = BufferUtil.mulDivAdd(target[1], flight, 300, tableCenter[1] * remaining / 300);
                drawCard(card, Colors.white);
            } else {
                // Past 900 ms, the trick is emptied, the waiting flag is cleared and the next turn
                // is posted.
                trickSeats.clear();
                trickCards.clear();
                trickTarget = null;
                setTrickComplete(false);
                trickAnimating = false;
                nextTurn();
            }
        } else if (trickTarget != null) {
            // The card just played moves for 200 ms from trickTarget, where it started, to its
            // seat spot; the other cards already rest on their spots.
            long elapsed = System.currentTimeMillis() - animStartTime;
            // Card flying onto the table
            if (elapsed < 200) {
                if (trickCards.size() > 0) {
                    for (int i = 0; i < trickCards.size() - 1; i++) {
                        HandCard card = trickCards.get(i);
                        card.posX = seatPositions[(trickSeats.get(i) + 4 - seatIndex) % 4][0];
                        card.posY = seatPositions[(trickSeats.get(i) + 4 - seatIndex) % 4][1];
                        drawCard(card, Colors.white);
                    }
                    // The last entry of trickCards is the card in flight.
                    int last = trickCards.size() - 1;
                    int playerElem = (trickSeats.get(last) + 4 - seatIndex) % 4;
                    HandCard card = trickCards.get(last);
                    card.posX = BufferUtil.mulDivAdd(seatPositions[playerElem][0], elapsed, 200,
                            trickTarget[0] * ((float) 200 - (float) elapsed) / 200);
                    card.posY = BufferUtil.mulDivAdd(seatPositions[playerElem][1], elapsed, 200,
                            trickTarget[1] * ((float) 200 - (float) elapsed) / 200);
                    card.angle = BufferUtil.mulDivAdd(seatPositions[playerElem][2], elapsed, 200,
                            trickTarget[2] * ((float) 200 - (float) elapsed) / 200);
                    drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                }
            } else {
                // Draw all cards
                for (int i = 0; i < trickCards.size(); i++) {
                    HandCard card = trickCards.get(i);
                    card.posX = seatPositions[(trickSeats.get(i) + 4 - seatIndex) % 4][0];
                    card.posY = seatPositions[(trickSeats.get(i) + 4 - seatIndex) % 4][1];
                    card.angle = seatPositions[(trickSeats.get(i) + 4 - seatIndex) % 4][2];
                    drawCard(card, Colors.white);
                }
                // Once the card has landed, its flight and the play restriction are cleared, so
                // this branch runs once per played card.
                trickTarget = null;
                restricted = null;
                // A full trick starts the collect sequence
                if (trickCards.size() == 4) {
                    // A completed trick. While the rest of the round plays itself, the collect is
                    // scheduled with the 350 ms delay; otherwise trickComplete is set and input awaited.
                    if (screen != null ? screen.manager.dealing : table.session.moveInProgress) {
                        startTrickAnimation(false);
                    } else {
                        setTrickComplete(true);
                        advance();
                    }
                } else {
                    // An unfinished trick moves straight on to the next turn.
                    nextTurn();
                }
            }
        } else {
            // No animation is running, so the trick cards stay at their stored positions.
            for (int i = 0; i < trickCards.size(); i++) {
                HandCard card = trickCards.get(i);
                drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
            }
        }
        // Pass row
        if (currentPositions != null) {
            // Row entry i moves from currentPositions[i] to passTargets[i]; the timing and the
            // final action depend on gatheringHand and collectingHand.
            long elapsed = System.currentTimeMillis() - animStartTime;
            if (gatheringHand) {
                if (elapsed < 200) {
                    for (int i = 0; i < passingCards.size(); i++) {
                        HandCard card = passingCards.get(i);
                        card.posX = BufferUtil.mulDivAdd(passTargets[i][0], elapsed, 200,
                                currentPositions[i][0] * ((float) 200 - (float) elapsed)/200);
                        card.posY = BufferUtil.mulDivAdd(passTargets[i][1], elapsed, 200,
                                currentPositions[i][1] * ((float) 200 - (float) elapsed)/200);
                        card.angle = BufferUtil.mulDivAdd(passTargets[i][2], elapsed, 200,
                                currentPositions[i][2] * ((float) 200 - (float) elapsed)/200);
                        drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                    }
                } else {
                    for (int i = 0; i < passingCards.size(); i++) {
                        HandCard card = passingCards.get(i);
                        card.posX = passTargets[i][0];
                        card.posY = passTargets[i][1];
                        card.angle = passTargets[i][2];
                        drawCard(card, Colors.white);
                    }
                    // Clearing currentPositions ends the animation, and later frames draw the row
                    // from the static branch below.
                    gatheringHand = false;
                    currentPositions = null;
                }
            } else if (collectingHand) {
                if (elapsed < 350) {
                    for (int i = 0; i < passingCards.size(); i++) {
                        HandCard card = passingCards.get(i);
                        card.posX = BufferUtil.mulDivAdd(passTargets[i][0], elapsed, 350,
                                currentPositions[i][0] * ((float) 350 - (float) elapsed)/350);
                        card.posY = BufferUtil.mulDivAdd(passTargets[i][1], elapsed, 350,
                                currentPositions[i][1] * ((float) 350 - (float) elapsed)/350);
                        card.angle = BufferUtil.mulDivAdd(passTargets[i][2], elapsed, 350,
                                currentPositions[i][2] * ((float) 350 - (float) elapsed)/350);
                        drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                    }
                } else {
                    for (int i = 0; i < passingCards.size(); i++) {
                        HandCard card = passingCards.get(i);
                        card.posX = passTargets[i][0];
                        card.posY = passTargets[i][1];
                        card.angle = passTargets[i][2];
                        drawCard(card, Colors.white);
                    }
                    collectingHand = false;
                    currentPositions = null;
                    // The pass collect ends by enabling input, once, because
                    // currentPositions is cleared first.
                    advance();
                }
            } else {
                if (elapsed < 200) {
                    for (int i = 0; i < passingCards.size(); i++) {
                        HandCard card = passingCards.get(i);
                        card.posX = BufferUtil.mulDivAdd(passTargets[i][0], elapsed, 200,
                                currentPositions[i][0] * ((float) 200 - (float) elapsed)/200);
                        card.posY = BufferUtil.mulDivAdd(passTargets[i][1], elapsed, 200,
                                currentPositions[i][1] * ((float) 200 - (float) elapsed)/200);
                        card.angle = BufferUtil.mulDivAdd(passTargets[i][2], elapsed, 200,
                                currentPositions[i][2] * ((float) 200 - (float) elapsed)/200);
                        drawRotatedCard(card, Colors.white, card.angle, 0f, 0f, 1f);
                    }
                } else {
                    for (int i = 0; i < passingCards.size(); i++) {
                        HandCard card = passingCards.get(i);
                        card.posX = passTargets[i][0];
                        card.posY = passTargets[i][1];
                        card.angle = passTargets[i][2];
                        drawCard(card, Colors.white);
                    }
                    currentPositions = null;
                }
            }
        } else {
            // Static pass row; the dragged card is skipped and left for drawSelectedCard.
            for (int i = 0; i < passingCards.size(); i++) {
                HandCard card = passingCards.get(i);
                if (dragMode() != 1
                        || card != selectedCard) {
                    drawCard(card, Colors.white);
                }
            }
        }
        // score board
        for (int i = 0; i < 4; i++) {
            // Each label draws its background mesh, then the badge, the name and the round card,
            // each turned about z by its sprite's angle.
            if (seatViews[i] != null) {
                DrawBatch mesh = seatViews[i].mesh;
                glUseProgram(colorProgram);
                glUniformMatrix4fv(colorMatrixLoc, 1, false, projectionMatrix, 0);
                glUniform4fv(colorUniformLoc, 1, Colors.white, 0);
                GlHelper.bindColorVertices(mesh.vertices, colorPositionLoc, colorAttribLoc);
                mesh.command.draw();
                Sprite textureview = seatViews[i].rightSprite;
                drawRotatedTexture(textureview.texture, Colors.white, textureview.posX, textureview.posY, textureview.angle, 0f, 0f, 1.f);
                textureview = seatViews[i].cardSprite;
                drawRotatedTexture(textureview.texture, Colors.white, textureview.posX, textureview.posY, textureview.angle, 0f, 0f, 1.f);
                textureview = seatViews[i].leftSprite;
                drawRotatedTexture(textureview.texture, Colors.white, textureview.posX, textureview.posY, textureview.angle, 0f, 0f, 1.f);
            }
        }
        drawSelectedCard();
        drawDialog();
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        // OpenGL viewport
        glViewport(0, 0, width, height);
        // The viewport follows every size change, but textures and layout are built only on the
        // first call; later calls return here.
        if (surfaceReady) {
            return;
        } else {
            // Initialize slots
            for (int i = 0; i < textureSlotFree.length; i++) {
                // All slots become free here, the only place that frees them in bulk; allocations
                // made before this return -1.
                textureSlotFree[i] = true;
            }
        }
        // Preload all textures
        InputStream inputStream;
        AssetManager assets = activity.getAssets();
        try {
            inputStream = assets.open("cards/ace.png");
            // The ace loads first because the first card texture fixes cardWidth and cardHeight.
            // computeLayout needs cardHeight and builds selectionMesh, which stops later loads
            // from resizing the cards.
            aceTexture = loadCardTexture(inputStream);
            // Calculate table space
            computeLayout();
            inputStream = assets.open("cards/two.png");
            twoTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/three.png");
            threeTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/four.png");
            fourTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/five.png");
            fiveTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/six.png");
            sixTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/seven.png");
            sevenTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/eight.png");
            eightTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/nine.png");
            nineTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/ten.png");
            tenTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/jack.png");
            jackTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/queen.png");
            queenTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/king.png");
            kingTexture = loadCardTexture(inputStream);
            inputStream = assets.open("cards/joker.png");
            jokerTexture = loadCardTexture(inputStream);
            inputStream = assets.open("hearts/pass-button.png");
            float passWidth = passButtonSize;
            // The width was already capped in computeLayout.
            passButtonTexture = loadPassButton(inputStream, passWidth);
            // Pass button sits just above the local hand
            float[] passButtonPos = new float[2];
            passButtonPos[0] = 0f;
            float minY = boardBounds[1];
            minY = minY + cardHeight;
            minY = minY + margin;
            // The button's centre sits just above the pass-row spots, whose tops are one card
            // height above the board's bottom, plus the margin.
            passButtonPos[1] = minY + passButtonTexture.height/2f;
            this.passButtonPos = passButtonPos;
        } catch (IOException e) {
            // Missing assets leave their textures unset
        }
        // Created once here with the joker texture and drawn only during the trick collect.
        flyingCard = new HandCard(0f, 0f, 0f, new Card(2, 0), jokerTexture);
        // Indicate initialization completed
        surfaceReady = true;
        // Show animation
        spinning = true;
        // Runs on the GL thread, once, after everything above is in place.
        // The host deals; a client waits for the host's deal message.
        if (screen != null) screen.manager.startRound();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Same colour as the seat label backgrounds.
        float[] backgroundColor = Colors.toRgbaArray(0xFF37624A);
        glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        // Draw both faces
        glDisable(GL_CULL_FACE);
        // Do not use depth testing
        glDisable(GL_DEPTH_TEST);
        // Use blending
        glEnable(GL_BLEND);
        // Alpha blending, with the depth test off, makes later draws cover earlier ones and lets
        // transparent bitmap pixels show what lies beneath.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        // Texture program: each texel is multiplied by u_Color, so white draws an image unchanged
        // and a gray tint darkens it.
        String mVertexShader = "uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;  \nattribute vec2 a_TextureCoordinates;\n\nvarying vec2 v_TextureCoordinates;\n\nvoid main()                    \n{                            \n    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n    gl_Position = u_Matrix * a_Position;    \n}";
        String mFragmentShader = "precision mediump float; \n      \t \t\t\t\t\nuniform sampler2D u_TextureUnit;\nuniform vec4 u_Color;\n\nvarying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n  \nvoid main() {\n    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n}";
        final int vertexShaderHandle = GlHelper.buildProgram(mVertexShader, mFragmentShader);
        texProgram = vertexShaderHandle;
        // Set work program handle
        texMatrixLoc = glGetUniformLocation(texProgram, "u_Matrix");
        texColorLoc = glGetUniformLocation(texProgram, "u_Color");
        texSamplerLoc = glGetUniformLocation(texProgram, "u_TextureUnit");
        texPositionLoc = glGetAttribLocation(texProgram, "a_Position");
        texCoordLoc = glGetAttribLocation(texProgram, "a_TextureCoordinates");
        // Colour program: per-vertex colour multiplied by u_Color.
        String cVertexShader = "uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;\nattribute vec4 a_Color;\n\nvarying vec4 v_Color;\n\nvoid main() {\n    v_Color = a_Color;\n    gl_Position = u_Matrix * a_Position;\n}";
        String cFragmentShader = "precision mediump float;\n\nuniform vec4 u_Color;\n\nvarying vec4 v_Color;\n\nvoid main() {\n    gl_FragColor = v_Color * u_Color;\n}";
        final int colorShaderHandle = GlHelper.buildProgram(cVertexShader, cFragmentShader);
        colorProgram = colorShaderHandle;
        // Bind uniforms with fragments
        colorMatrixLoc = glGetUniformLocation(colorProgram, "u_Matrix");
        colorUniformLoc = glGetUniformLocation(colorProgram, "u_Color");
        colorPositionLoc = glGetAttribLocation(colorProgram, "a_Position");
        colorAttribLoc = glGetAttribLocation(colorProgram, "a_Color");
    }

    /**
     * Selectable card of the local hand at a point, or null when another card covers it
     */
    public HandCard handCardAt(float x, float y) {
        // Scans from the highest index, the card drawn on top, downward; it passes over cards that
        // are not allowed or whose unrotated box misses the point.
        int i = seatHands.get(0).size() - 1;
        while (i >= 0) {
            List<Card> allowed = restricted;
            if (allowed != null && !anyMatches(allowed, seatHands.get(0).get(i).card)
                    || !(Math.abs(x - seatHands.get(0).get(i).posX) <= cardWidth / 2.0F)
                    || !(Math.abs(y - seatHands.get(0).get(i).posY) <= cardHeight / 2.0F)) {
                i--;
                continue;
            }
            // If the card drawn just above also covers the point, null is returned instead of the
            // lower card, even when that upper card is not allowed. Example: with card 5
            // restricted, a touch on the overlap of cards 4 and 5 skips 5, hits 4, finds 5
            // covering the point and returns null.
            if (i != seatHands.get(0).size() - 1) {
                List<HandCard> hand = seatHands.get(0);
                int next = i + 1;
                if (Math.abs(x - hand.get(next).posX) <= cardWidth / 2.0F
                        && Math.abs(y - seatHands.get(0).get(next).posY) <= cardHeight / 2.0F) {
                    return null;
                }
            }
            return seatHands.get(0).get(i);
        }
        return null;
    }

    /**
     * Card of the pass row or the local hand at a point
     */
    public HandCard cardAt(float x, float y) {
        // The pass row is checked first, where the first match wins, then the hand from the top
        // card down; restricted is not checked here.
        HandCard found = null;
        if (passingCards != null) {
            for (int i = 0; i < passingCards.size(); i++) {
                if (Math.abs(x - passingCards.get(i).posX) <= cardWidth / 2.0F
                        && Math.abs(y - passingCards.get(i).posY) <= cardHeight / 2.0F) {
                    found = passingCards.get(i);
                    break;
                }
            }
        }
        if (found != null) {
            return found;
        }
        for (int i = seatHands.get(0).size() - 1; i >= 0; i--) {
            if (Math.abs(x - seatHands.get(0).get(i).posX) <= cardWidth / 2.0F
                    && Math.abs(y - seatHands.get(0).get(i).posY) <= cardHeight / 2.0F) {
                return seatHands.get(0).get(i);
            }
        }
        return null;
    }

    /**
     * Render text sized to fit the dialog
     *
     * @param text text to draw
     * @param textColor text color
     * @param backgroundColor background color
     * @param scale width ratio of the dialog
     * @param textSize text size
     * @return bitmap with the text
     */
    public final Bitmap renderText(String text, int textColor, int backgroundColor, float scale, float textSize) {
        // Text is shrunk, keeping its aspect, to at most scale * dialogWidth / 2 wide and
        // dialogHeightRatio * dialogHeight / 2 high; with a 1000-pixel dialog and scale 0.7, the
        // width cap is 350 pixels.
        Bitmap bitmap = GlHelper.textToBitmap(text, textSize, textColor, backgroundColor, Bitmap.Config.ARGB_8888, dialogWidth);
        if (bitmap.getWidth() > scale*dialogWidth/2f || bitmap.getHeight() > dialogHeightRatio*dialogHeight/2f) {
            float widthScale = (float) bitmap.getWidth() / (scale*dialogWidth/2f);
            float heightScale = (float) bitmap.getHeight() / (dialogHeightRatio*dialogHeight/2f);
            float adjust = Math.max(widthScale, heightScale);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / adjust),
                    (int) (bitmap.getHeight() / adjust),  true);
        }
        return bitmap;
    }

    /**
     * Render text into a texture and upload it
     * @param text text to draw
     * @param textColor text color
     * @param backgroundColor background color
     * @param widthRatio maximum width ratio
     * @param heightRatio maximum height ratio
     * @param textSize text size
     * @return texture data
     */
    public final VertexData buildTextTexture(String text, int textColor, int backgroundColor, float widthRatio, float heightRatio, float textSize) {
        // The pixel caps are the ratios times screenWidth/2, the number of pixels in one world
        // unit, so widthRatio and heightRatio act as limits in world units; fitBitmapQuad gets
        // screenWidth for both axes.
        Bitmap bitmap = GlHelper.textToBitmap(text, textSize, textColor, backgroundColor, Bitmap.Config.ARGB_8888, screenWidth);
        // Scale the pixel image to fit within the given ratios of the window
        if (bitmap.getWidth() > widthRatio*screenWidth/2f || bitmap.getHeight() > heightRatio*screenWidth/2f) {
            float widthScale = (float) bitmap.getWidth() / (widthRatio*screenWidth/2f);
            float heightScale = (float) bitmap.getHeight() / (heightRatio*screenWidth/2f);
            float adjust = Math.max(widthScale, heightScale);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / adjust),
                    (int) (bitmap.getHeight() / adjust), true);
        }
        VertexData texture = new VertexData();
        // in pixels
        GlHelper.fitBitmapQuad(texture, bitmap, screenWidth, screenWidth);
        texture.textureSlot = allocTextureSlot();
        textureHandles[texture.textureSlot] = Textures.loadTexture(bitmap, texture.textureSlot);
        return texture;
    }

    /**
     * Build round badge filled up to the total score
     * @param total total score
     * @param maxHeight badge size
     * @return texture data
     */
    public final VertexData buildNumberBadge(int total, float maxHeight) {
        Bitmap text;
        Bitmap result;
        Canvas canvas;
        Paint paint;
        Paint alphaMask;
        Bitmap temp;
        Canvas mask;
        // A circle one fifth of the screen wide. adjusted is how far down the red fill starts, so
        // the fill rises as the total grows: diameter 216, limit 100 and total 25 give 75 * 216 /
        // 100 = 162, leaving the bottom 54 pixels red, and at or above the limit the circle is
        // full.
        int radius = screenWidth / 10;
        int imgWidth = radius * 2;
        int adjusted = total >= HeartsGame.scoreLimit ? 0 : ((HeartsGame.scoreLimit - total)
                * imgWidth / HeartsGame.scoreLimit);
        // Draw background
        result = Bitmap.createBitmap(imgWidth, imgWidth, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint = new Paint();
        paint.setColor(0xFF787878);
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius, paint);
        // Get Alpha mask
        alphaMask = new Paint();
        temp = Bitmap.createBitmap(imgWidth, imgWidth, Bitmap.Config.ARGB_8888);
        mask = new Canvas(temp);
        mask.drawBitmap(result, 0, 0, alphaMask);
        // Draw progress clipped to the circle
        alphaMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Bitmap prog = Bitmap.createBitmap(imgWidth, imgWidth, Bitmap.Config.ARGB_8888);
        Canvas progCanvas = new Canvas(prog);
        Paint progPaint = new Paint();
        progPaint.setColor(0xFFCB4335);
        progCanvas.drawRect(0, 0, imgWidth, imgWidth, progPaint);
        // SRC_ATOP keeps the fill inside the circle already drawn into temp.
        mask.drawBitmap(prog, 0, adjusted, alphaMask);
        // Draw text
        text = GlHelper.textToBitmap("" + total, 20f, Color.WHITE, 0, Bitmap.Config.ARGB_8888, (int) (imgWidth * 2 / rowInset));
        int pixel = (int) (imgWidth * .95);
        if (text.getWidth() > pixel || text.getHeight() > pixel) {
            float widthScale = (float) text.getWidth() / pixel;
            float heightScale = (float) text.getHeight() / pixel;
            float adjust = Math.max(widthScale, heightScale);
            text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / adjust), (int) (text.getHeight() / adjust), true);
        }
        mask.drawBitmap(text, radius - text.getWidth() / 2, radius - text.getHeight() / 2, paint);
        // The quad is given maxHeight for both sides.
        VertexData quad = GlHelper.buildQuad(maxHeight, maxHeight);
        quad.textureSlot = allocTextureSlot();
        textureHandles[quad.textureSlot] = Textures.loadTexture(temp, quad.textureSlot);
        return quad;
    }

    /**
     * Draws one six-vertex quad centred at (posX, posY), tinted by color and not rotated.
     */
    public final void drawTexture(VertexData texture, float[] color, float posX, float posY) {
        final FloatBuffer buffer = texture.buffer;
        final int handle = texture.textureSlot;
        // Set fragment program
        glUseProgram(texProgram);
        // Generate model projection
        Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, posX, posY, 0f);
        // Apply layer
        glUniformMatrix4fv(texMatrixLoc, 1, false, mvpMatrix, 0);
        // Write coordinates
        GlHelper.bindTextureVertices(buffer, texPositionLoc, texCoordLoc);
        // Bind texture to texture unit
        Textures.bindTextureUnit(texSamplerLoc, textureHandles, handle);
        glUniform4fv(texColorLoc, 1, color, 0);
        // Send to Open GL to draw
        glDrawArrays(GL_TRIANGLES, 0, 6);
    }

    public final void drawCard(HandCard card, float[] tint) {
        final FloatBuffer buffer = card.texture.buffer;
        final int handle = card.texture.textureSlot;
        int suit = card.card.suit;
        float posX = card.posX;
        float posY = card.posY;
        // Shifts by half a card against the centre of the quadrant that belongs to this suit in
        // the buffer from loadCardTexture, so the face is centred on the card position; for
        // example, suit 0 (top-left) moves right and down.
        switch (suit) {
            case 0:
                posX += cardWidth/2f;
                posY -= cardHeight/2f;
                break;
            case 1:
                posX -= cardWidth/2f;
                posY -= cardHeight/2f;
                break;
            case 2:
                posX += cardWidth/2f;
                posY += cardHeight/2f;
                break;
            case 3:
                posX -= cardWidth/2f;
                posY += cardHeight/2f;
                break;
            default:
                break;
        }
        glUseProgram(texProgram);
        Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, posX, posY, 0);
        glUniformMatrix4fv(texMatrixLoc, 1, false, mvpMatrix, 0);
        GlHelper.bindCardVertices(buffer, texPositionLoc, texCoordLoc, suit);
        Textures.bindTextureUnit(texSamplerLoc, textureHandles, handle);
        glUniform4fv(texColorLoc, 1, tint, 0);
        glDrawArrays(GL_TRIANGLES, 0, 6);
    }

    /**
     * Rotates by angle degrees about the (ix, iy, iz) axis through the sprite's position; seat
     * labels pass the z axis.
     */
    public final void drawRotatedTexture(VertexData cv, float[] color, float posX, float posY, float angle, float ix, float iy, float iz) {
        final FloatBuffer buffer = cv.buffer;
        final int handle = cv.textureSlot;
        glUseProgram(texProgram);
        Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, posX, posY, 0f);
        Matrix.rotateM(mvpMatrix, 0, angle, ix, iy, iz);
        glUniformMatrix4fv(texMatrixLoc, 1, false, mvpMatrix, 0);
        GlHelper.bindTextureVertices(buffer, texPositionLoc, texCoordLoc);
        Textures.bindTextureUnit(texSamplerLoc, textureHandles, handle);
        glUniform4fv(texColorLoc, 1, color, 0);
        glDrawArrays(GL_TRIANGLES, 0, 6);
    }

    /**
     * Draw card rotated around its position
     * @param card card to draw
     */
    public final void drawRotatedCard(HandCard card, float[] color, float angle, float ix, float iy, float iz) {
        final FloatBuffer textureBuffer = card.texture.buffer;
        final int textureHandle = card.texture.textureSlot;
        int suit = card.card.suit;
        float extraX;
        float extraY;
        switch (suit) {
            case 0:
                extraX = cardWidth/2f;
                extraY = -cardHeight/2f;
                break;
            case 1:
                extraX = -cardWidth/2f;
                extraY = -cardHeight/2f;
                break;
            case 2:
                extraX = cardWidth/2f;
                extraY = cardHeight/2f;
                break;
            case 3:
                extraX = -cardWidth/2f;
                extraY = cardHeight/2f;
                break;
            default:
                extraX = 0f;
                extraY = 0f;
        }
        glUseProgram(texProgram);
        // Translate * rotate * translate
        Matrix.translateM(mvpMatrix, 0, projectionMatrix, 0, card.posX, card.posY, 0);
        // Because of the matrix order, vertices are first shifted to centre the suit's quadrant,
        // then rotated, then moved to the card position, so the rotation is about the card's
        // centre; the trick collect passes the y axis to flip the card.
        Matrix.rotateM(mvpMatrix, 0, angle, ix, iy, iz);
        Matrix.translateM(mvpMatrix, 0, extraX, extraY, 0f);
        glUniformMatrix4fv(texMatrixLoc, 1, false, mvpMatrix, 0);
        GlHelper.bindCardVertices(textureBuffer, texPositionLoc, texCoordLoc, suit);
        Textures.bindTextureUnit(texSamplerLoc, textureHandles, textureHandle);
        glUniform4fv(texColorLoc, 1, color, 0);
        glDrawArrays(GL_TRIANGLES, 0, 6);
    }

    // The owner's touch state: pass (0) or play (1) phase
    public final int phase() {
        // The host reads its game screen's touch listener and the client its table's touch
        // controller.
        return screen != null ? screen.touchListener.mode : table.touchController.phase;
    }

    // 1 while a card is being dragged
    public final int dragMode() {
        return screen != null ? screen.touchListener.dragStage : table.touchController.tapped;
    }

    // Three cards chosen, so the pass button is armed
    public final void setPassReady(boolean ready) {
        if (screen != null) screen.touchListener.canSwap = ready;
        else table.touchController.canSwap = ready;
    }

    // A complete trick waits for a press
    public final void setTrickComplete(boolean complete) {
        if (screen != null) screen.touchListener.trickComplete = complete;
        else table.touchController.trickComplete = complete;
    }

    public final String[] names() {
        // Player names indexed by game seat.
        return screen != null ? screen.manager.names : table.session.playerNames;
    }

    // Input is awaited again
    public final void advance() {
        if (screen != null) screen.setInputEnabled(true);
        else table.setInputEnabled(true);
    }

    // The next turn runs on the game thread
    public final void nextTurn() {
        // Posted to a handler rather than run inline, so onDrawFrame returns before the turn logic
        // runs.
        if (screen != null) screen.manager.handler.post(new TurnTask(screen.manager));
        else table.session.handler.post(new ClientTurnTask(table.session));
    }

    // Start the trick collect animation, delayed by 350ms unless started early
    public void startTrickAnimation(boolean earlyClick) {
        // An early click starts the collect at once; otherwise the trick waits 350 ms first, and
        // onDrawFrame sees a negative elapsed time until then.
        if (earlyClick) {
            animStartTime = System.currentTimeMillis();
        } else {
            animStartTime = System.currentTimeMillis() + 350L;
        }
        trickAnimating = true;
    }

    /**
     * Spacing of the remaining cards once the cards next to the selection are capped
     */
    public final float computeSpacing(float left, float width, float proportion, int numCards, int index) {
        // Shares what is left of the span, after the capped gaps, among the plain gaps; the zero
        // returns cover counts where no plain gap remains and the division would be by zero.
        // Example with 8 cards, a middle index, cardWidth 0.3 and proportion 1.66: (1.66 - 0.3 -
        // 0.6) / 4 = 0.19.
        if (index == numCards - 1) {
            if (numCards == 2) {
                return 0.f;
            } else {
                return (proportion - width) / (float) (numCards - 2);
            }
        } else if (index != numCards - 2 && index != 0) {
            if (numCards == 4) {
                return 0.f;
            } else {
                return (proportion - left - 2f*width) / (float) (numCards - 4);
            }
        } else {
            if (numCards == 3) {
                return 0.f;
            } else {
                return (proportion - left - width) / (float) (numCards - 3);
            }
        }
    }

    /**
     * One seat's label: a name flanked by the round score and the total badge over a background
     * rectangle; layoutSeatViews builds it and onDrawFrame draws it.
     */
    public static class CardSeat {
        public Sprite cardSprite;    // Name
        public Sprite leftSprite;    // Round score
        public Sprite rightSprite;   // Total score
        public DrawBatch mesh;       // Background

        public CardSeat(int col, int payoff) {
        }
    }

    /**
     * Positioned texture
     */
    public static class Sprite {
        /**
         * Centre in world units, and angle in degrees about z, as drawRotatedTexture uses them.
         */
        public float posX;
        public float posY;
        public float angle;
        public VertexData texture;

        public Sprite(float posX, float posY, float angle, VertexData texture) {
            this.posX = posX;
            this.posY = posY;
            this.angle = angle;
            this.texture = texture;
        }
    }

    /**
     * Card with its drawing position
     */
    public static class HandCard {
        /**
         * Centre in world units, read by the hit tests and overwritten by the animations; angle is
         * in degrees.
         */
        public float posX;
        public float posY;
        public float angle;
        public Card card;
        public VertexData texture;

        public HandCard(float posX, float posY, float angle, Card card, VertexData texture) {
            this.posX = posX;
            this.posY = posY;
            this.angle = angle;
            this.card = card;
            this.texture = texture;
        }
    }
}
