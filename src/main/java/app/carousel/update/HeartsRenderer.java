/*
 * Draws a four-player card table with OpenGL ES 2.0: the own hand at the bottom, face-down hands
 * on the other sides, the trick, the pass selection, seat score bars, a spinner, buttons, a pass
 * hint and a round dialog. Layout methods record start poses in handFrom or passFrom and targets
 * in handTo or fixed slots, then stamp animationStart. onDrawFrame blends cards toward their
 * targets each frame, snaps them there when time runs out and clears the lists. Textures occupy a
 * table of 32 slots, taken by allocTextureSlot and freed by releaseTexture. onSurfaceChanged must
 * run first, because the first card image fixes the card size that computeLayout needs.
 */
package app.carousel.update;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.altelix.bhearts.ThisApp;

import cards.hearts.ai.DrawBatch;
import cards.hearts.ai.HeartsGame;
import app.graphics.gl.Colors;
import app.graphics.gl.Textures;
import app.graphics.gl.VertexData;
import app.util.BufferUtil;
import engine.graphics.gl.GlHelper;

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

public class HeartsRenderer implements GLSurfaceView.Renderer {
  /**
   * Orders view cards ascending by the game card's order value. The own hand is sorted with it
   * before a layout, so index i of hands.get(0) lines up with index i of handFrom and handTo.
   */
  public static Comparator<Card> CARD_ORDER = new Comparator<Card>() {
    @Override
    public int compare(Card left, Card right) {
      return left.card.order - right.card.order;
    }
  };

  public Activity activity;
  public GameView gameView;
  /**
   * Absolute seat of the local player. Throughout the class a seat p becomes a screen slot with (p
   * + 4 - seat) % 4: 0 bottom, 1 left, 2 across, 3 right. With seat 1, player 0 lands in slot 3.
   */
  public int seat = 0;
  public int screenWidth;
  public int screenHeight;
  public final float[] identityMatrix = new float[16];
  /**
   * Scratch matrix. Every draw helper overwrites it with the projection times its own translation
   * and rotation before uploading it, so nothing carries over from one draw to the next.
   */
  public final float[] modelMatrix = new float[16];
  public final float[] projectionMatrix = new float[16];
  /**
   * Screen height divided by width, fixed in the constructor. The projection spans x from -1 to 1
   * and y from -aspectRatio to aspectRatio, and every position in this class uses those units. A
   * 1080×1920 window gives about 1.78.
   */
  public float aspectRatio = 1f;

  // cards of each hand; index 0 is the local player, the others follow by seat
  public List<List<Card>> hands = new ArrayList<>();
  /**
   * Parallel to trickSeats: trickSeats.get(i) is the absolute seat that played trickCards.get(i),
   * in play order from the leader. The collect animation reads the first four entries and takes
   * the suit of entry 0 as the suit to follow.
   */
  public List<Card> trickCards = new ArrayList<>();
  public List<Integer> trickSeats = new ArrayList<>();
  /**
   * Cards taken out of the own hand for passing, at most three; entry i is drawn at passSlots[i].
   * Cards are added and removed by identity, because Card does not override equals.
   */
  public List<Card> passSelection = new ArrayList<>();
  /**
   * Game cards the local player may play now. Null lets every own card be touched and drawn
   * untinted. It is cleared once a played card reaches its trick slot.
   */
  public List<HeartsGame.Card> playableCards;
  public boolean dropZoneVisible = false;
  /**
   * Card following the finger. While touchHandler.phase is 1 it is left out of the hand and pass
   * drawing, and it is drawn last with the highlight frame.
   */
  public Card draggedCard;
  public Card collectCard;
  // start and target positions of the running hand animation
  public List<List<float[]>> handFrom = new ArrayList<>();
  /**
   * One target list per hand, using the same index as the card lists. The draw loop animates a
   * hand only when both its handFrom and handTo lists hold entries, and it reads them by card
   * index, so they must be as long as the hand.
   */
  public List<List<float[]>> handTo = new ArrayList<>();
  /**
   * Index 0 is the bar at the bottom, 1 left, 2 across, 3 right; buildSeatViews fills it.
   */
  public SeatView[] seatViews = new SeatView[4];
  public float nameTextSize = 22f;
  /**
   * Time base shared by the hand, pass, played-card and collect animations, so starting one
   * restarts the clock of any other that is running. startTrickCollect may set it 350 ms ahead,
   * which makes elapsed negative for a while.
   */
  public long animationStart;
  public float[] passButtonPos;
  public float[] undoButtonPos;
  /**
   * Pose (x, y, rotation) the last trick card starts from. While it is non-null the draw loop
   * moves that card into its slot over 200 ms and then clears it.
   */
  public float[] playedFrom;
  /**
   * Pose for each relative slot 0 to 3, filled by computeLayout. The cards lie around handCenter,
   * with the own card below it.
   */
  public float[][] trickSlots = new float[4][3];
  /**
   * Start poses of the pass cards by index. While it is non-null the draw loop moves passSelection
   * toward passSlots, then sets it back to null.
   */
  public float[][] passFrom;
  public float[][] passSlots = new float[3][3];
  /**
   * True marks a free slot. All slots are set true on the first onSurfaceChanged before any image
   * is loaded; allocTextureSlot takes the lowest free one.
   */
  public boolean[] freeSlots = new boolean[32];
  /**
   * GL texture name held in each slot. Textures.loadTexture writes it through the slot number, and
   * the bind calls read it when drawing.
   */
  public int[] textureIds = new int[32];
  public boolean initialized = false;

  /**
   * Program handles with their uniform and attribute locations, all filled in onSurfaceCreated.
   * The texture program tints sampled texels and the color program tints vertex colors.
   */
  public int textureProgram;
  public int textureMatrixLoc;
  public int textureColorLoc;
  public int textureUnitLoc;
  public int texturePositionLoc;
  public int textureCoordLoc;
  public int colorProgram;
  public int colorMatrixLoc;
  public int colorTintLoc;
  public int colorPositionLoc;
  public int colorAttribLoc;

  /**
   * One quad per rank. Each image holds the four suit faces, and drawCard picks the face from the
   * card's suit.
   */
  public VertexData aceTexture;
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
   * Also used for the face-down cards in the other hands and for ranks 0, 15 and 16.
   */
  public VertexData jokerTexture;
  public VertexData passButton;
  public VertexData undoButton;
  public VertexData roundDialog;
  public VertexData passHint;

  /**
   * Built in computeLayout. loadCardTexture treats selectionHighlight being null as the sign that
   * the card size is not yet fixed.
   */
  public DrawBatch selectionHighlight;
  public DrawBatch dropZone;
  public DrawBatch overlayQuad;

  public float[] spinnerPos;
  public float spinnerRadius;
  /**
   * Lengths from here on are in projection units, where the screen is 2 units wide.
   */
  public float margin = 0.02f;
  public float labelPadding = 0.1f;
  public float nameWidth = 0.85f;
  public float badgeGap = 0.08f;
  public float edgeGap = 0.08f;
  public float barHeight = 0.2f;
  public float barFill = 0.85f;
  public float quadPadding = 0.01f;
  /**
   * Upper limit for the card width; loadCardTexture shrinks it to fit the screen on the first card
   * load.
   */
  public float cardWidth = 0.52f;
  /**
   * Zero until the first card image sets it from the image ratio; computeLayout depends on it.
   */
  public float cardHeight = 0f;
  public float passButtonWidth = 0.6f;
  public float undoButtonSize = 0.25f;
  public float sideMargin = 0.2f;
  public float trickAreaSize;
  public float nameMaxWidth = 0.75f;
  /**
   * Left, bottom, right and top of a square of side trickAreaSize centred on handCenter. The side
   * hands use its height as room, and the hand across uses its width.
   */
  public float[] trickBounds = new float[4];
  public float handHeightFactor = 2f;
  /**
   * Left, bottom, right and top of the playing area inside the seat bars and the hands.
   */
  public float[] boardBounds;
  /**
   * Centre of boardBounds, with x at 0. The trick, the side hands and the side bars are centred on
   * its y.
   */
  public float[] handCenter;
  public float badgeSize = 0.55f;
  public boolean spinnerVisible = true;
  /**
   * Stretches the hand and pass animations from 75 and 200 ms to 350 ms. The pass animation clears
   * it and re-enables input when it ends.
   */
  public boolean slowAnimation = false;
  public boolean collecting = false;
  /**
   * The pass and undo buttons are drawn with these tints. togglePassCard turns passTint white for
   * a full selection, and buildRoundDialog resets undoTint.
   */
  public float[] undoTint = cards.hearts.ai.Colors.HIGHLIGHT;
  public float[] passTint = cards.hearts.ai.Colors.HIGHLIGHT;
  /**
   * Set by showPassHint for every direction except 3. The pass button is drawn only while this is
   * true and touch mode is 0.
   */
  public boolean passing = false;
  public boolean dialogVisible = false;
  /**
   * Pixel size of the dialog background image. makeTextBitmap and the score rows size themselves
   * against it, so it must be set before they run.
   */
  public int dialogWidth;
  public int dialogHeight;
  public float dialogTextHeight = 0.3f;

  /**
   * Creates the renderer for one player. No GL state is touched here; that waits for the surface
   * callbacks.
   */
  public HeartsRenderer(Activity activity, GameView gameView, int seat) {
    this.activity = activity;
    this.gameView = gameView;
    this.seat = seat;
    // The window size comes from the application object, not from the surface size later passed to
    // onSurfaceChanged.
    int[] windowSize = ((ThisApp) activity.getApplicationContext()).windowSize;
    int width = screenWidth = windowSize[0];
    float ratio = (float) (screenHeight = windowSize[1]) / width;
    aspectRatio = ratio;
    // Orthographic projection with x in [-1, 1] and y in [-ratio, ratio], so for a viewport of the
    // window size a unit has the same length on both axes. A 720×1280 window gives ratio 1.7778.
    Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -ratio, ratio, -1f, 1f);
    Matrix.setIdentityM(identityMatrix, 0);
    // Four calls per list give hands, handFrom and handTo the entries for indexes 0 to 3 that the
    // layout and draw code read with get(0) to get(3).
    BufferUtil.addEmptyList(hands);
    BufferUtil.addEmptyList(hands);
    BufferUtil.addEmptyList(hands);
    BufferUtil.addEmptyList(hands);
    BufferUtil.addEmptyList(handFrom);
    BufferUtil.addEmptyList(handFrom);
    BufferUtil.addEmptyList(handFrom);
    BufferUtil.addEmptyList(handFrom);
    BufferUtil.addEmptyList(handTo);
    BufferUtil.addEmptyList(handTo);
    BufferUtil.addEmptyList(handTo);
    BufferUtil.addEmptyList(handTo);
  }

  /**
   * Compares with the game card's matches rather than with equals or identity. A null list gives
   * false.
   */
  public static boolean containsCard(List<HeartsGame.Card> cards, HeartsGame.Card target) {
    if (cards == null) {
      return false;
    }
    for (HeartsGame.Card card : cards) {
      if (card.matches(target)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sums the four per-suit counts of one seat; counts {3, 4, 2, 4} give 13.
   */
  public static int totalForSeat(int[][] counts, int seat) {
    int total = 0;
    for (int suit = 0; suit < 4; suit++) {
      total += counts[seat][suit];
    }
    return total;
  }

  /**
   * Starts an animation of the own hand to its resting layout. The current poses become the start
   * poses and the targets go to handTo; the cards themselves move only in onDrawFrame. Any drag
   * display ends here.
   */
  public void layoutHand() {
    dropZoneVisible = false;
    draggedCard = null;
    animationStart = System.currentTimeMillis();

    // Sorting before the snapshot keeps the start poses, the targets and the cards in the same
    // order.
    Collections.sort(hands.get(0), CARD_ORDER);

    handFrom.get(0).clear();
    for (Card card : hands.get(0)) {
      handFrom.get(0).add(new float[]{card.x, card.y, card.rotation});
    }

    handTo.get(0).clear();
    int count = hands.get(0).size();
    float total = count;
    // Cards lie edge to edge when they fit in the width left after the margins. With margin 0.02
    // and cardWidth 0.3 the limit is 1.96 / 0.3 = 6.53, so up to 6 cards sit side by side; 3 cards
    // go to x = -0.3, 0 and 0.3.
    if (total < (1f - margin) * 2f / cardWidth) {
      for (int i = 0; i < count; i++) {
        float x = ((1f - total) / 2f + i) * cardWidth;
        // Centre height that puts the card's lower edge on top of the own seat bar.
        float y = cardHeight / 2f + (-aspectRatio + barHeight);
        handTo.get(0).add(new float[]{x, y, 0f});
      }
    } else {
      // Crowded case: untilRightEdge is the room for card centres once one card width is kept for
      // the half cards at both ends. With cardWidth 0.3 it is 1.66, passed to interpolate with the
      // start -0.83.
      float untilRightEdge = (1f - margin) * 2f - cardWidth;
      for (int i = 0; i < count; i++) {
        float x = BufferUtil.interpolate(i * 1f, count - 1, untilRightEdge, -untilRightEdge / 2f);
        float y = cardHeight / 2f + (-aspectRatio + barHeight);
        handTo.get(0).add(new float[]{x, y, 0f});
      }
    }
  }

  /**
   * Derives every fixed position from cardWidth, cardHeight and aspectRatio, so it must run after
   * the first card image is loaded. The example below uses aspectRatio 1.78, cardHeight 0.45,
   * sideMargin 0.2, margin 0.02 and barHeight 0.2.
   */
  public void computeLayout() {
    float[] bounds = new float[4];
    bounds[0] = sideMargin + -1f + margin;
    bounds[1] = -aspectRatio + barHeight + cardHeight + margin;
    bounds[2] = 1f - sideMargin - margin;
    bounds[3] = aspectRatio - sideMargin - margin;
    boardBounds = bounds;
    // With those values boardBounds is -0.78, -1.11, 0.78, 1.56, and handCenter lies at y = 0.225.
    handCenter = new float[]{0f, (bounds[1] + bounds[3]) / 2f};
    // The trick square takes 80% of the board width, capped by the board height: 1.56 × 0.8 =
    // 1.248, which is below the height 2.67, so the side stays 1.248.
    trickAreaSize = (bounds[2] - bounds[0]) * 0.8f;
    trickAreaSize = Math.min(trickAreaSize, bounds[3] - bounds[1]);
    trickBounds = new float[]{handCenter[0] - trickAreaSize / 2f, handCenter[1] - trickAreaSize / 2f,
        trickAreaSize / 2f + handCenter[0], trickAreaSize / 2f + handCenter[1]};
    // Frame drawn around the dragged card. Once it exists, loadCardTexture treats the card size as
    // fixed. The drop zone shades from the board bottom to the top edge, and the overlay dims the
    // whole screen under the dialog.
    selectionHighlight = GlHelper.buildRoundedFrame(40, cardWidth, cardHeight, cardWidth * 0.075f, 0.08f, new float[]{0f, 0f, 1f, 0.25f});
    dropZone = GlHelper.buildRect(new float[]{-1f, boardBounds[1], 1f, aspectRatio}, cards.hearts.ai.Colors.SHADOW);
    overlayQuad = GlHelper.buildRect(new float[]{-1f, -aspectRatio, 1f, aspectRatio}, cards.hearts.ai.Colors.DIM_OVERLAY);

    // where the played cards of the four seats lie in the middle of the table
    trickSlots[0] = new float[]{0f, handCenter[1] - cardHeight / 2f, 0f};
    // The side cards sit one card width left and right of the centre, and the own and across cards
    // sit half a card height below and above it, so the four lie edge to edge without covering
    // each other.
    trickSlots[1] = new float[]{-cardWidth, handCenter[1], 0f};
    trickSlots[2] = new float[]{0f, cardHeight / 2f + handCenter[1], 0f};
    trickSlots[3] = new float[]{cardWidth, handCenter[1], 0f};

    // where the three cards chosen for passing lie
    passSlots[0] = new float[]{-cardWidth, cardHeight / 2f + boardBounds[1], 0f};
    // The pass row has its lower edge on boardBounds[1], with the cards one width apart and
    // centred on x = 0.
    passSlots[1] = new float[]{0f, cardHeight / 2f + boardBounds[1], 0f};
    passSlots[2] = new float[]{cardWidth, cardHeight / 2f + boardBounds[1], 0f};

    // The pass button is at most half the board width.
    passButtonWidth = Math.min(passButtonWidth, (boardBounds[2] - boardBounds[0]) / 2f);
    // The undo button must fit both the strip above the board and the strip to its right.
    undoButtonSize = Math.min(Math.min(undoButtonSize, aspectRatio - boardBounds[3]), 1f - boardBounds[2]);
    // The spinner takes the top-left corner at the same size as the undo button in the top-right
    // corner.
    spinnerPos = new float[]{undoButtonSize / 2f + -1f, aspectRatio - undoButtonSize / 2f};
    spinnerRadius = undoButtonSize / 2f;
  }

  /**
   * Moves one card between the own hand and the pass selection, updates the pass-ready state and
   * animates both.
   */
  public void togglePassCard(Card card, Card other, boolean backToHand) {
    dropZoneVisible = false;
    draggedCard = null;
    if (backToHand) {
      // A card going back joins the hand unsorted, and layoutHand at the end sorts it in. The
      // remaining pass cards take their current poses as starts, so they slide to their new slots.
      hands.get(0).add(card);
      passSelection.remove(card);

      if (!passSelection.isEmpty()) {
        passFrom = new float[passSelection.size()][3];
      }

      for (int i = 0; i < passSelection.size(); i++) {
        passFrom[i] = new float[]{passSelection.get(i).x, passSelection.get(i).y, passSelection.get(i).rotation};
      }
    } else {
      // Picking a fourth card swaps out the last one: with selection A, B, C and new card D, C
      // goes back to the hand and the selection becomes A, B, D.
      if (passSelection.size() == 3) {
        hands.get(0).add(passSelection.get(2));
        passSelection.remove(2);
        passSelection.add(card);
        hands.get(0).remove(card);
      } else {
        passSelection.add(card);
        hands.get(0).remove(card);
      }

      // Every pass card restarts from where it is, so the new card flies in from the hand and the
      // others stay or shift.
      passFrom = new float[passSelection.size()][3];
      for (int i = 0; i < passSelection.size(); i++) {
        passFrom[i] = new float[]{passSelection.get(i).x, passSelection.get(i).y, passSelection.get(i).rotation};
      }
    }
    // A full selection of three turns the pass button white and marks the pass as ready in the
    // touch handler.
    if (passSelection.size() == 3) {
      passTint = Colors.white;
      gameView.touchHandler.passReady = true;
    } else {
      passTint = cards.hearts.ai.Colors.HIGHLIGHT;
      gameView.touchHandler.passReady = false;
    }

    // This also stamps animationStart, which the pass animation shares.
    layoutHand();
  }

  /**
   * Works like layoutHand but opens extra room around the dragged card, so its neighbours move
   * aside. When the hand is crowded the targets are built from the right edge leftwards and then
   * reversed. An empty hand returns after the drag state is set and leaves handFrom and handTo as
   * they were.
   */
  public void layoutHandForDrag(Card card) {
    animationStart = System.currentTimeMillis();
    dropZoneVisible = false;
    draggedCard = card;

    if (hands.get(0).isEmpty()) {
      return;
    }

    Collections.sort(hands.get(0), CARD_ORDER);

    handFrom.get(0).clear();
    for (Card c : hands.get(0)) {
      handFrom.get(0).add(new float[]{c.x, c.y, c.rotation});
    }
    handTo.get(0).clear();

    int count = hands.get(0).size();
    // Position of the dragged card in the sorted hand, or -1 when it is not in the hand; then no
    // target in the roomy case is held in place.
    int index = hands.get(0).indexOf(card);

    float total = count;
    // room kept free around the dragged card
    float space = cardWidth;
    // Roomy case: the same edge-to-edge row as layoutHand, with addTarget keeping the dragged card
    // where the finger holds it.
    if (total <= (1f - margin) * 2f / space) {
      for (int i = 0; i < count; i++) {
        float x = ((1f - total) / 2f + i) * cardWidth;
        float y = cardHeight / 2f + (-aspectRatio + barHeight);
        addTarget(card, i == index, x, y, 0f);
      }
    } else {
      // Crowded case. cardGap is the step between ordinary cards, wideGap = 1.1 × cardGap is the
      // step next to the dragged card, and space is the room the dragged card itself takes.
      float untilRightEdge = (1f - margin) * 2f - space;
      int last = count - 1;
      float slots;
      // slots counts the steps across untilRightEdge in units of cardGap, covering the wide steps
      // and the room for the dragged card. For example, 13 cards with index 5 give 13 - 4 + 2 +
      // 2.2 = 13.2 slots.
      if (index == last) {
        slots = (count - 2) + 1.1f;
      } else if (index != count - 2 && index != 0) {
        slots = count - 4 + 2f + 2.2f;
      } else {
        slots = (count - 3 + 2f) + 1.1f;
      }
      // Example: untilRightEdge 1.66 and 13.2 slots give cardGap 0.126 and wideGap 0.138.
      float cardGap = untilRightEdge / slots;
      float wideGap = cardGap * 1.1f;
      // With few cards the wide step would exceed a full card width. Both gaps around the dragged
      // card then become one card width, and computeSpacing shares what is left among the ordinary
      // steps.
      if (wideGap > space) {
        cardGap = computeSpacing(space, space, untilRightEdge, count, index);
        wideGap = space;
      } else {
        // If two ordinary steps fit in a card width, the dragged card gets just that much room. In
        // the example 0.252 ≤ 0.3, so space becomes 0.252.
        float doubleGap = cardGap * 2f;
        if (!(doubleGap > space)) {
          space = doubleGap;
        } else {
          // Otherwise the dragged card keeps a full card width and cardGap is recomputed from the
          // rest. A zero divisor means no ordinary steps remain and gives a step of 0. For the
          // last card no room is subtracted; only its wide step is counted.
          if (index != count - 1) {
            float divisor;
            if (index != count - 2 && index != 0) {
              divisor = count - 4 + 2.2f;
              if (divisor == 0f) {
                cardGap = 0f;
              } else {
                cardGap = (untilRightEdge - space) / divisor;
              }
            } else {
              divisor = count - 3 + 1.1f;
              if (divisor == 0f) {
                cardGap = 0f;
              } else {
                cardGap = (untilRightEdge - space) / divisor;
              }
            }
          } else {
            float divisor = count - 2 + 1.1f;
            if (divisor != 0f) {
              cardGap = untilRightEdge / divisor;
            } else {
              cardGap = 0f;
            }
          }
          wideGap = cardGap * 1.1f;
          if (wideGap > space) {
            cardGap = computeSpacing(space, space, untilRightEdge, count, index);
            wideGap = space;
          }
        }
      }
      // The first target is the card at the right edge. It is the dragged card only when index is
      // last.
      float x = 1f - margin - cardWidth / 2f;
      float y = cardHeight / 2f + (-aspectRatio + barHeight);
      addTarget(card, index == last, x, y, 0f);
      // Dragged last card: one wide step to its neighbour, then ordinary steps leftwards.
      if (index == last) {
        addTarget(card, false, 1f - margin - cardWidth / 2f - wideGap, y, 0f);
        for (int i = 1; i <= count - 2; i++) {
          addTarget(card, false, 1f - margin - cardWidth / 2f - wideGap - i * cardGap, y, 0f);
        }
      } else {
        // Dragged second-last card: it sits space left of the edge card, followed by one wide step
        // and then ordinary steps.
        int secondLast = count - 2;
        if (index == secondLast) {
          addTarget(card, true, 1f - margin - cardWidth / 2f - space, y, 0f);
          addTarget(card, false, 1f - margin - cardWidth / 2f - space - wideGap, y, 0f);
          for (int i = 1; i <= count - 3; i++) {
            addTarget(card, false, 1f - margin - cardWidth / 2f - space - wideGap - i * cardGap, y, 0f);
          }
        } else {
          // Dragged card elsewhere: ordinary steps from the edge down to two places right of it,
          // then a wide step to its right neighbour, space to the card itself, a second wide step
          // to its left neighbour, and ordinary steps for the rest.
          for (int i = secondLast; i > index + 1; i--) {
            addTarget(card, false, 1f - margin - cardWidth / 2f - (last - i) * cardGap, y, 0f);
          }
          float right = 1f - margin - cardWidth / 2f;
          // shift is the distance from the edge to card index + 2. With 13 cards and index 5 it is
          // 5 × cardGap.
          float shift = cardGap * (count - 3 - index);
          addTarget(card, false, right - shift - wideGap, y, 0f);
          addTarget(card, true, 1f - margin - cardWidth / 2f - shift - wideGap - space, y, 0f);
          if (index > 0) {
            addTarget(card, false, 1f - margin - cardWidth / 2f - shift - wideGap * 2f - space, y, 0f);
          }
          for (int i = index; i > 1; i--) {
            addTarget(card, false, 1f - margin - cardWidth / 2f - (secondLast - i) * cardGap - wideGap * 2f - space, y, 0f);
          }
        }
      }
      // The targets were added right to left, so reversing them matches the sorted hand, whose
      // first card lies leftmost.
      Collections.reverse(handTo.get(0));
    }
  }

  /**
   * Builds a texture with three arrows and a caption for the pass direction and stores it in
   * passHint. Direction 0 points left, 1 right and 2 up, matching the captions. Direction 3 shows
   * no hint and clears passing, and any other value only sets passing and drops the old hint.
   */
  public void showPassHint(int direction) {
    if (direction != 3) {
      passing = true;
    } else {
      passing = false;
    }
    VertexData hint = passHint;
    if (hint != null) {
      // The old hint's slot is returned before a new one is taken, so repeated calls do not use up
      // the slot table.
      releaseTexture(hint);
      passHint = null;
    }
    if (direction == 3) {
      return;
    }
    int width = screenWidth;
    // Sizes follow the screen width in pixels. A 1080-pixel screen gives a 1296 × 583 bitmap,
    // arrows 172 pixels long and 32 deep, and 32 pixels of padding.
    int bitmapWidth = (int) (width * 1.2);
    int bitmapHeight = (int) (width * 0.54);
    int arrowGap = (int) (width * 0.02);
    int arrowDepth = (int) (width * 0.03);
    int arrowBody = (int) (width * 0.05);
    int arrowLength = (int) (width * 0.16);
    int padding = (int) (width * 0.03);
    int textGap = (int) (width * 0.03);
    if (direction == 0) {
      int doublePadding = padding * 2;
      // The text gets what the arrow row, the padding and the gap leave: 583 - 172 - 64 - 32 = 315
      // pixels high in that example.
      int maxTextHeight = bitmapHeight - arrowLength - doublePadding - textGap;
      Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      int maxTextWidth = bitmapWidth - doublePadding;
      // arrow pointing left
      Path arrow = new Path();
      // A chevron with its tip at x = 0 halfway down; its outer and inner edges lie arrowDepth
      // apart horizontally.
      float back = arrowBody + arrowDepth;
      arrow.moveTo(back, 0f);
      float body = arrowBody;
      arrow.lineTo(body, 0f);
      float middle = arrowLength / 2;
      arrow.lineTo(0f, middle);
      float length = arrowLength;
      arrow.lineTo(body, length);
      arrow.lineTo(back, length);
      arrow.lineTo(arrowDepth, middle);
      arrow.close();
      Paint paint = new Paint();
      paint.setColor(0xffffffff);
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      Bitmap text = GlHelper.textToBitmap("Pass 3 cards to the left!", 12f, 0xffffffff, 0, Bitmap.Config.ARGB_8888, bitmapWidth);
      // Captions only shrink. They are scaled by the larger overflow ratio, so both limits hold
      // and the aspect ratio stays. A 1400 × 100 caption against a 1232-pixel width limit is
      // scaled by 1.136 to 1232 × 88.
      if (text.getWidth() > maxTextWidth || text.getHeight() > maxTextHeight) {
        float scale = Math.max((float) text.getWidth() / maxTextWidth, (float) text.getHeight() / maxTextHeight);
        text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / scale), (int) (text.getHeight() / scale), true);
      }
      int centerX = bitmapWidth / 2;
      float startX = centerX - (arrowDepth * 3 + arrowBody) / 2 - arrowGap;
      int bottom = bitmapHeight - padding;
      // The first arrow is placed left of centre, above the caption, and two copies follow, each
      // arrowDepth + arrowGap further right.
      arrow.offset(startX, bottom - text.getHeight() - textGap - arrowLength);
      canvas.drawPath(arrow, paint);
      float step = arrowDepth + arrowGap;
      arrow.offset(step, 0f);
      canvas.drawPath(arrow, paint);
      arrow.offset(step, 0f);
      canvas.drawPath(arrow, paint);
      // The caption is centred horizontally, with its bottom on the padding line.
      canvas.drawBitmap(text, centerX - text.getWidth() / 2, bottom - text.getHeight(), paint);
      passHint = createHintTexture(bitmap);
    } else if (direction == 2) {
      int doublePadding = padding * 2;
      int maxTextHeight = bitmapHeight - arrowBody * 3 - arrowDepth * 3 - arrowGap * 2 - doublePadding - textGap;
      Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // arrow pointing up
      Path arrow = new Path();
      float back = arrowBody + arrowDepth;
      arrow.moveTo(0f, back);
      float body = arrowBody;
      arrow.lineTo(0f, body);
      int maxTextWidth = bitmapWidth - doublePadding;
      int halfLength = arrowLength / 2;
      float middle = halfLength;
      arrow.lineTo(middle, 0f);
      float length = arrowLength;
      arrow.lineTo(length, body);
      arrow.lineTo(length, back);
      arrow.lineTo(middle, arrowDepth);
      arrow.close();
      Paint paint = new Paint();
      paint.setColor(0xffffffff);
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      Bitmap text = GlHelper.textToBitmap("Pass 3 cards across!", 12f, 0xffffffff, 0, Bitmap.Config.ARGB_8888, bitmapWidth);
      if (text.getWidth() > maxTextWidth || text.getHeight() > maxTextHeight) {
        float scale = Math.max((float) text.getWidth() / maxTextWidth, (float) text.getHeight() / maxTextHeight);
        text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / scale), (int) (text.getHeight() / scale), true);
      }
      int centerX = bitmapWidth / 2;
      int bottom = bitmapHeight - padding;
      arrow.offset(centerX - halfLength, bottom - text.getHeight() - textGap - arrowBody - arrowDepth);
      canvas.drawPath(arrow, paint);
      // A negative step moves each copy upward.
      float step = -arrowDepth - arrowGap;
      arrow.offset(0f, step);
      canvas.drawPath(arrow, paint);
      arrow.offset(0f, step);
      canvas.drawPath(arrow, paint);
      canvas.drawBitmap(text, centerX - text.getWidth() / 2, bottom - text.getHeight(), paint);
      passHint = createHintTexture(bitmap);
    } else if (direction == 1) {
      int doublePadding = padding * 2;
      int maxTextWidth = bitmapWidth - doublePadding;
      int maxTextHeight = bitmapHeight - arrowLength - doublePadding - textGap;
      Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // arrow pointing right
      Path arrow = new Path();
      arrow.moveTo(0f, 0f);
      float depth = arrowDepth;
      arrow.lineTo(depth, 0f);
      float middle = arrowLength / 2;
      arrow.lineTo(arrowDepth + arrowBody, middle);
      float length = arrowLength;
      arrow.lineTo(depth, length);
      arrow.lineTo(0f, length);
      arrow.lineTo(arrowBody, middle);
      arrow.close();
      Paint paint = new Paint();
      paint.setColor(0xffffffff);
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      Bitmap text = GlHelper.textToBitmap("Pass 3 cards to the right!", 12f, 0xffffffff, 0, Bitmap.Config.ARGB_8888, bitmapWidth);
      if (text.getWidth() > maxTextWidth || text.getHeight() > maxTextHeight) {
        float scale = Math.max((float) text.getWidth() / maxTextWidth, (float) text.getHeight() / maxTextHeight);
        text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / scale), (int) (text.getHeight() / scale), true);
      }
      int centerX = bitmapWidth / 2;
      float startX = centerX - (arrowDepth * 3 + arrowBody) / 2 - arrowGap;
      int bottom = bitmapHeight - padding;
      arrow.offset(startX, bottom - text.getHeight() - textGap - arrowLength);
      canvas.drawPath(arrow, paint);
      float step = arrowDepth + arrowGap;
      arrow.offset(step, 0f);
      canvas.drawPath(arrow, paint);
      arrow.offset(step, 0f);
      canvas.drawPath(arrow, paint);
      canvas.drawBitmap(text, centerX - text.getWidth() / 2, bottom - text.getHeight(), paint);
      passHint = createHintTexture(bitmap);
    }
  }

  /**
   * Replaces the trick with the given state without animation. cards is indexed by absolute seat,
   * and the plays are walked from the leader. With leader 2, count 3 and seat 1, players 2, 3 and
   * 0 are visited and go to slots 1, 2 and 3.
   */
  public void setTrick(int leader, int count, HeartsGame.Card[] cards) {
    trickCards.clear();
    trickSeats.clear();
    for (int i = 0; i < count; i++) {
      int player = (leader + i) % 4;
      int slot = (player + 4 - seat) % 4;
      HeartsGame.Card card = cards[player];
      // Null entries are skipped, so the lists can hold fewer than count cards.
      if (card != null) {
        trickCards.add(new Card(trickSlots[slot][0], trickSlots[slot][1], trickSlots[slot][2], card, textureFor(card)));
        trickSeats.add(player);
      }
    }
  }

  /**
   * Places all four hands at once from the game's card arrays and its per-seat, per-suit counts.
   * handFrom and handTo are emptied, so no animation pulls the new cards elsewhere. The own hand
   * shows real faces in suit order via cardAt; the other hands get face-down cards drawn with
   * jokerTexture.
   */
  public void dealHands(HeartsGame.Card[][][] cards, int[][] counts) {
    draggedCard = null;
    for (int i = 0; i < 4; i++) {
      handFrom.get(i).clear();
      handTo.get(i).clear();
    }

    hands.get(0).clear();
    int count = totalForSeat(counts, seat);
    float total = count;
    // Same roomy and crowded rows as layoutHand, but the new cards are created at their final
    // poses.
    if (total < (1f - margin) * 2f / cardWidth) {
      for (int i = 0; i < count; i++) {
        float x = ((1f - total) / 2f + i) * cardWidth;
        float y = cardHeight / 2f + (-aspectRatio + barHeight);
        HeartsGame.Card card = cardAt(cards, counts, i);
        hands.get(0).add(new Card(x, y, 0f, card, textureFor(card)));
      }
    } else {
      float untilRightEdge = (1f - margin) * 2f - cardWidth;
      for (int i = 0; i < count; i++) {
        float x = BufferUtil.interpolate(i * 1f, count - 1, untilRightEdge, -untilRightEdge / 2f);
        float y = cardHeight / 2f + (-aspectRatio + barHeight);
        HeartsGame.Card card = cardAt(cards, counts, i);
        hands.get(0).add(new Card(x, y, 0f, card, textureFor(card)));
      }
    }

    hands.get(1).clear();
    // Left hand: a column rotated -90 degrees just left of the board, with the room judged by the
    // trick square's height. In the roomy case i = 0 is the topmost card.
    int leftCount = totalForSeat(counts, (seat + 1) % 4);
    float leftTotal = leftCount;
    if (leftTotal < (trickBounds[3] - trickBounds[1]) / cardWidth) {
      for (int i = 0; i < leftCount; i++) {
        float x = boardBounds[0] - margin - cardHeight / 2f;
        float y = -((1f - leftTotal) / 2f + i) * cardWidth + handCenter[1];
        hands.get(1).add(new Card(x, y, -90f, new HeartsGame.Card(2, 0), jokerTexture));
      }
    } else {
      float available = trickBounds[3] - trickBounds[1] - cardWidth;
      for (int i = 0; i < leftCount; i++) {
        float x = boardBounds[0] - margin - cardHeight / 2f;
        // spreadDown receives the span and half of it; the result is moved to handCenter's height.
        float y = BufferUtil.spreadDown(i * 1f, leftCount - 1, available, available / 2f) + handCenter[1];
        hands.get(1).add(new Card(x, y, -90f, new HeartsGame.Card(2, 0), jokerTexture));
      }
    }

    hands.get(2).clear();
    int acrossCount = totalForSeat(counts, (seat + 2) % 4);
    float acrossTotal = acrossCount;
    // Hand across: a row above the board, with the room judged by the trick square's width. The
    // roomy x is negated, so i = 0 is the rightmost card.
    if (acrossTotal < (trickBounds[2] - trickBounds[0]) / cardWidth) {
      for (int i = 0; i < acrossCount; i++) {
        float x = -((1f - acrossTotal) / 2f + i) * cardWidth;
        float y = cardHeight / 2f + (boardBounds[3] + margin);
        hands.get(2).add(new Card(x, y, 0f, new HeartsGame.Card(2, 0), jokerTexture));
      }
    } else {
      float available = trickBounds[2] - trickBounds[0] - cardWidth;
      for (int i = 0; i < acrossCount; i++) {
        float x = BufferUtil.spreadDown(i * 1f, acrossCount - 1, available, available / 2f);
        float y = cardHeight / 2f + (boardBounds[3] + margin);
        hands.get(2).add(new Card(x, y, 0f, new HeartsGame.Card(2, 0), jokerTexture));
      }
    }

    hands.get(3).clear();
    // Right hand: a column rotated 90 degrees right of the board, built upward with i = 0 lowest,
    // the reverse of the left column.
    int rightCount = totalForSeat(counts, (seat + 3) % 4);
    float rightTotal = rightCount;
    if (rightTotal < (trickBounds[3] - trickBounds[1]) / cardWidth) {
      for (int i = 0; i < rightCount; i++) {
        float x = cardHeight / 2f + (boardBounds[2] + margin);
        float y = ((1f - rightTotal) / 2f + i) * cardWidth + handCenter[1];
        hands.get(3).add(new Card(x, y, 90f, new HeartsGame.Card(2, 0), jokerTexture));
      }
    } else {
      float available = trickBounds[3] - trickBounds[1] - cardWidth;
      for (int i = 0; i < rightCount; i++) {
        float x = cardHeight / 2f + (boardBounds[2] + margin);
        float y = BufferUtil.interpolate(i * 1f, rightCount - 1, available, -available / 2f) + handCenter[1];
        hands.get(3).add(new Card(x, y, 90f, new HeartsGame.Card(2, 0), jokerTexture));
      }
    }
  }

  /**
   * Shows or hides the end-of-round dialog. In both cases the undo tint is reset and the old
   * dialog slot freed. When visible, the background image, an optional headline and four ranked
   * rows of name, round score and total bar are painted into one bitmap and uploaded as a single
   * texture.
   */
  public void buildRoundDialog(boolean visible, boolean pointsPlayed) {
    undoTint = cards.hearts.ai.Colors.HIGHLIGHT;
    dialogVisible = visible;

    releaseTexture(roundDialog);
    roundDialog = null;
    if (visible) {
      try (InputStream raw = activity.getAssets().open("common/round-dialog.png")) {
        VertexData dialog = new VertexData();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inScaled false keeps the image at its stored pixel size, so dialogWidth and dialogHeight
        // are the file's own dimensions and the text sizes derived from them do not depend on
        // screen density.
        opts.inScaled = false;
        Bitmap background = BitmapFactory.decodeStream(raw, null, opts);
        dialogWidth = background.getWidth();
        dialogHeight = background.getHeight();

        // The background is copied into a fresh bitmap because a decoded bitmap is immutable by
        // default, and a Canvas needs a mutable one.
        Bitmap bitmap = Bitmap.createBitmap(dialogWidth, dialogHeight, background.getConfig());
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        c.drawBitmap(background, null, new Rect(0, 0, dialogWidth, dialogHeight), paint);
        background.recycle();

        // ranking[i] is the player shown in row i; the same index picks the name and both scores.
        int[] ranking = HeartsGame.rankPlayers(seat);
        if (pointsPlayed) {
          Bitmap text = makeTextBitmap("All point cards have been played!", 0xffffffff, 0, 1.85f, 18f);
          float left = dialogWidth * 0.5f + -text.getWidth() / 2;
          float top = dialogHeight * 0.13f + -text.getHeight() / 2;
          c.drawBitmap(text, left, top, paint);
          text.recycle();
        }

        for (int i = 0; i < 4; i++) {
          Bitmap text = makeTextBitmap(gameView.controller.playerNames[ranking[i]], 0xffffffff, 0, nameWidth, 20f);
          float left = edgeGap * dialogWidth / 2f;
          float top = -text.getHeight() / 2;
          // Row centres as fractions of the dialog height: 0.33, 0.51, 0.69 and 0.87 with the
          // headline, 0.17, 0.39, 0.61 and 0.83 without it. drawRoundScore and drawTotalScoreBar
          // repeat this formula and must stay in step with it.
          float row = pointsPlayed ? i * 0.18f + 0.33f : i * 0.22f + 0.17f;
          c.drawBitmap(text, left, row * dialogHeight + top, paint);
          text.recycle();

          drawRoundScore(c, paint, HeartsGame.roundScores[ranking[i]], i, pointsPlayed);
          drawTotalScoreBar(c, paint, HeartsGame.totalScores[ranking[i]], i, pointsPlayed);
        }

        // Two triangles with x, y, u, v per vertex. The quad spans ±0.9 by ±0.72 units, and v = 1
        // at the bottom edge keeps the bitmap upright.
        float[] squareVertices = new float[]{
            -0.9f, -0.72f, 0f, 1f, 0.9f, -0.72f, 1f, 1f, 0.9f, 0.72f, 1f, 0f, -0.9f, -0.72f, 0f, 1f, 0.9f, 0.72f, 1f, 0f, -0.9f, 0.72f, 0f, 0f};
        // 24 floats of 4 bytes each make 96 bytes, in the native byte order that GL reads.
        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(96).order(ByteOrder.nativeOrder()).asFloatBuffer();
        floatBuffer.put(squareVertices);

        dialog.width = 2f;
        dialog.height = 2f;
        dialog.buffer = floatBuffer;
        int slot = allocTextureSlot();
        dialog.textureSlot = slot;
        textureIds[slot] = Textures.loadTexture(bitmap, slot);
        bitmap.recycle();

        roundDialog = dialog;
      } catch (IOException e) {
      }
    }
  }

  /**
   * Rebuilds the seat bars from the controller's names and the game's static scores, with white
   * text on the table color.
   */
  public void refreshDisplay() {
    buildSeatViews(gameView.controller.playerNames, HeartsGame.roundScores, HeartsGame.totalScores, 0xffffffff, 0xff37624a, nameTextSize);
  }

  /**
   * Replaces the four seat bars. Each bar is a name label with a round-score badge on one side, a
   * total badge on the other, and a background quad spanning all three plus quadPadding. The side
   * seats use the same arrangement rotated by -90 or 90 degrees.
   */
  public void buildSeatViews(String[] names, int[] roundScores, int[] totalScores,
                             int textColor, int badgeColor, float textSize) {
    // The old slots are freed first. Without this, each rebuild would take twelve more of the 32
    // slots.
    for (int i = 0; i < seatViews.length; i++) {
      if (seatViews[i] != null) {
        if (seatViews[i].label != null) {
          releaseTexture(seatViews[i].label.texture);
          seatViews[i].label.texture = null;
        }
        if (seatViews[i].roundBadge != null) {
          releaseTexture(seatViews[i].roundBadge.texture);
          seatViews[i].roundBadge.texture = null;
        }
        if (seatViews[i].totalBadge != null) {
          releaseTexture(seatViews[i].totalBadge.texture);
          seatViews[i].totalBadge.texture = null;
        }
      }
    }

    float[] backgroundColor = Colors.toRgbaArray(badgeColor);
    // The bar is barFill of barHeight: 0.85 × 0.2 = 0.17 units thick.
    float barSize = barFill * barHeight;
    float halfBar = barSize / 2f;

    // own seat at the bottom
    int player = seat;
    // The own bar is centred half a bar above the bottom edge, inside the barHeight strip the hand
    // sits on.
    float bottomY = -aspectRatio + halfBar;
    seatViews[0] = new SeatView(0, totalScores[player]);
    SeatView view = seatViews[0];
    VertexData label = makeTextTexture(names[player], textColor, 0, nameMaxWidth, barSize, textSize);
    view.label = new Sprite(0f, bottomY, 0f, label);
    VertexData roundBadge = makeRoundBadge(roundScores[player], barSize);
    // The round badge goes left of the label with badgeGap between them, and the total badge
    // mirrors it on the right. Both positions come from the label's width, so a longer name pushes
    // the badges outward.
    view.roundBadge = new Sprite(0f - view.label.texture.width / 2f - badgeGap - roundBadge.width / 2f, bottomY, 0f, roundBadge);
    VertexData totalBadge = makeTotalBadge(totalScores[player], barSize);
    float scoreX = view.label.texture.width / 2f + 0f + badgeGap;
    view.totalBadge = new Sprite(totalBadge.width / 2f + scoreX, bottomY, 0f, totalBadge);
    float[] quad = new float[4];
    quad[0] = view.roundBadge.x - view.roundBadge.texture.width / 2f - quadPadding;
    quad[1] = bottomY - halfBar;
    quad[2] = view.totalBadge.texture.width / 2f + view.totalBadge.x + quadPadding;
    quad[3] = bottomY + halfBar;
    view.quad = GlHelper.buildRect(quad, backgroundColor);

    // left seat
    player = (seat + 1) % 4;
    float centerY = handCenter[1];
    seatViews[1] = new SeatView(1, totalScores[player]);
    view = seatViews[1];
    float leftX = halfBar + -1f;
    label = makeTextTexture(names[player], textColor, 0, nameMaxWidth, barSize, textSize);
    view.label = new Sprite(leftX, centerY, -90f, label);
    roundBadge = makeRoundBadge(roundScores[player], barSize);
    // On the left bar, rotated -90 degrees, the round badge lies above the label and the total
    // badge below. The quad's y extent runs from the end of the total badge to the end of the
    // round badge.
    float countY = view.label.texture.width / 2f + centerY + badgeGap;
    view.roundBadge = new Sprite(leftX, roundBadge.width / 2f + countY, -90f, roundBadge);
    totalBadge = makeTotalBadge(totalScores[player], barSize);
    view.totalBadge = new Sprite(leftX, centerY - view.label.texture.width / 2f - badgeGap - totalBadge.width / 2f, -90f, totalBadge);
    quad = new float[4];
    quad[0] = leftX - halfBar;
    quad[1] = view.totalBadge.y - view.totalBadge.texture.width / 2f - quadPadding;
    quad[2] = leftX + halfBar;
    quad[3] = view.roundBadge.texture.width / 2f + view.roundBadge.y + quadPadding;
    view.quad = GlHelper.buildRect(quad, backgroundColor);

    // seat across the table
    player = (seat + 2) % 4;
    // The bar across mirrors the bottom one at the top edge.
    float topY = aspectRatio - halfBar;
    seatViews[2] = new SeatView(2, totalScores[player]);
    view = seatViews[2];
    label = makeTextTexture(names[player], textColor, 0, nameMaxWidth, barSize, textSize);
    view.label = new Sprite(0f, topY, 0f, label);
    roundBadge = makeRoundBadge(roundScores[player], barSize);
    view.roundBadge = new Sprite(0f - view.label.texture.width / 2f - badgeGap - roundBadge.width / 2f, topY, 0f, roundBadge);
    totalBadge = makeTotalBadge(totalScores[player], barSize);
    scoreX = view.label.texture.width / 2f + 0f + badgeGap;
    view.totalBadge = new Sprite(totalBadge.width / 2f + scoreX, topY, 0f, totalBadge);
    quad = new float[4];
    quad[0] = view.roundBadge.x - view.roundBadge.texture.width / 2f - quadPadding;
    quad[1] = topY - halfBar;
    quad[2] = view.totalBadge.texture.width / 2f + view.totalBadge.x + quadPadding;
    quad[3] = topY + halfBar;
    view.quad = GlHelper.buildRect(quad, backgroundColor);

    // right seat
    player = (seat + 3) % 4;
    float rightX = 1f - halfBar;
    centerY = handCenter[1];
    seatViews[3] = new SeatView(3, totalScores[player]);
    view = seatViews[3];
    label = makeTextTexture(names[player], textColor, 0, nameMaxWidth, barSize, textSize);
    view.label = new Sprite(rightX, centerY, 90f, label);
    roundBadge = makeRoundBadge(roundScores[player], barSize);
    // On the right bar, rotated 90 degrees, the round badge lies below and the total badge above,
    // the reverse of the left bar.
    view.roundBadge = new Sprite(rightX, centerY - view.label.texture.width / 2f - badgeGap - roundBadge.width / 2f, 90f, roundBadge);
    totalBadge = makeTotalBadge(totalScores[player], barSize);
    float scoreY = view.label.texture.width / 2f + centerY + badgeGap;
    view.totalBadge = new Sprite(rightX, totalBadge.width / 2f + scoreY, 90f, totalBadge);
    quad = new float[4];
    quad[0] = rightX - halfBar;
    quad[1] = view.roundBadge.y - view.roundBadge.texture.width / 2f - quadPadding;
    quad[2] = rightX + halfBar;
    quad[3] = view.totalBadge.texture.width / 2f + view.totalBadge.y + quadPadding;
    view.quad = GlHelper.buildRect(quad, backgroundColor);
  }

  /**
   * While a drag is running (phase 1), the dragged card's target is where it is now, so it is
   * not moved away from the touch point. Every other card gets the given target.
   */
  public final void addTarget(Card card, boolean isCurrent, float x, float y, float rotation) {
    if (gameView.touchHandler.phase == 1 && isCurrent) {
      handTo.get(0).add(new float[]{card.x, card.y, 0f});
    } else {
      handTo.get(0).add(new float[]{x, y, rotation});
    }
  }

  /**
   * Box test against the pass button's centre and size. Points on the edges count as misses, and
   * it returns false until the button has been loaded and placed.
   */
  public boolean isPassButtonHit(float x, float y) {
    VertexData button = passButton;
    if (button != null && passButtonPos != null) {
      if (x > passButtonPos[0] - button.width / 2f && x < button.width / 2f + passButtonPos[0]) {
        if (y > passButtonPos[1] - button.height / 2f && y < button.height / 2f + passButtonPos[1]) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Paints "+score:" into a dialog row, right-aligned so it ends labelPadding / 2 of the dialog
   * width left of the total bar. With dialogWidth 1000 the bar starts at 685 pixels and the text
   * ends at 635.
   */
  public void drawRoundScore(Canvas c, Paint paint, int score, int row, boolean pointsPlayed) {
    Bitmap text = makeTextBitmap("+" + score + ":", 0xffffffff, 0, 0.7f, 20f);
    float left = (1f - edgeGap / 2f - badgeSize / 2f - labelPadding / 2f) * dialogWidth - text.getWidth();
    float top = -text.getHeight() / 2;
    float rowY = pointsPlayed ? row * 0.18f + 0.33f : row * 0.22f + 0.17f;
    c.drawBitmap(text, left, top + rowY * dialogHeight, paint);
    text.recycle();
  }

  /**
   * Paints a score bar into the dialog: a grey rounded bar, a red part filled by the share of the
   * score limit, the score centred on it, and a black border. For a 1000-pixel dialog its left
   * edge is at 685 pixels.
   */
  public void drawTotalScoreBar(Canvas c, Paint paint, int score, int row, boolean pointsPlayed) {
    float dialogW = dialogWidth;
    // The bar is 0.5 × badgeSize of the dialog width wide and 0.17 × badgeSize high. A 1000-pixel
    // dialog gives 275 × 93, corner radius 9 and a border of 4.
    int width = (int) (0.5 * badgeSize * dialogW);
    int height = (int) (badgeSize * 0.17 * dialogW);
    int r = height / 10;
    int pad = height / 20;
    int maxScore = HeartsGame.scoreLimit;
    int fillWidth;
    // Scores at or above the limit fill the whole bar. Otherwise integer arithmetic multiplies
    // first: score 40 with a limit of 100 fills 275 × 40 / 100 = 110 pixels.
    if (score >= maxScore) {
      fillWidth = width;
    } else {
      fillWidth = width * score / maxScore;
    }
    Bitmap bar = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas barCanvas = new Canvas(bar);
    Paint barPaint = new Paint();
    barPaint.setColor(0xff787878);
    barPaint.setAntiAlias(true);
    barCanvas.drawRoundRect(new RectF(0f, 0f, width, height), r, r, barPaint);
    Paint maskPaint = new Paint();
    Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas maskCanvas = new Canvas(mask);
    maskCanvas.drawBitmap(bar, 0f, 0f, maskPaint);
    // the filled part only covers the rounded bar
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    // A zero-width fill is skipped, since Bitmap.createBitmap rejects a width of zero.
    if (fillWidth > 0) {
      Bitmap fill = Bitmap.createBitmap(fillWidth, height, Bitmap.Config.ARGB_8888);
      Canvas fillCanvas = new Canvas(fill);
      Paint fillPaint = new Paint();
      fillPaint.setColor(0xffcb4335);
      fillCanvas.drawRect(0f, 0f, fillWidth, height, fillPaint);
      maskCanvas.drawBitmap(fill, 0f, 0f, maskPaint);
    }

    Bitmap scoreText = GlHelper.textToBitmap(BufferUtil.concat("", score), 20f, 0xffffffff, 0, Bitmap.Config.ARGB_8888, dialogWidth);
    maskCanvas.drawBitmap(scoreText, width / 2 - scoreText.getWidth() / 2, height / 2 - scoreText.getHeight() / 2, null);

    Paint borderPaint = new Paint();
    borderPaint.setColor(0xff000000);
    // The border is pad larger on each side and its radius grows by pad, so it follows the bar's
    // rounded outline.
    int borderWidth = width + pad * 2;
    int borderHeight = height + pad * 2;
    Bitmap border = Bitmap.createBitmap(borderWidth, borderHeight, Bitmap.Config.ARGB_8888);
    Canvas borderCanvas = new Canvas(border);
    float borderRadius = r + pad;
    borderCanvas.drawRoundRect(new RectF(0f, 0f, borderWidth, borderHeight), borderRadius, borderRadius, borderPaint);
    float inset = pad;
    borderCanvas.drawBitmap(mask, inset, inset, null);
    float left = (1f - edgeGap / 2f - badgeSize / 2f) * dialogWidth;
    float top = -border.getHeight() / 2;
    float rowY = pointsPlayed ? row * 0.18f + 0.33f : row * 0.22f + 0.17f;
    c.drawBitmap(border, left, rowY * dialogHeight + top, paint);
    border.recycle();
  }

  /**
   * Loads a button image as a centred quad of the given width, keeping the image's aspect ratio: a
   * 400 × 100 image at width 0.6 becomes 0.15 tall. The stream is closed here, and the bitmap is
   * recycled after upload.
   */
  public final VertexData loadButton(InputStream inputStream, float width) throws IOException {
    VertexData staticGeometry = new VertexData();
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inScaled = false;
    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
    inputStream.close();

    float height = (float) bitmap.getHeight() / bitmap.getWidth() * width;

    float[] squareVertices = {
        -width / 2f, -height / 2f, 0f, 1f, width / 2f, -height / 2f, 1f, 1f, width / 2f, height / 2f, 1f, 0f,
        -width / 2f, -height / 2f, 0f, 1f, width / 2f, height / 2f, 1f, 0f, -width / 2f, height / 2f, 0f, 0f
    };
    // 24 floats × 4 bytes = 96 bytes.
    FloatBuffer floatBuffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(96), squareVertices);
    staticGeometry.width = width;
    staticGeometry.height = height;
    staticGeometry.buffer = floatBuffer;
    int slot = allocTextureSlot();
    staticGeometry.textureSlot = slot;
    textureIds[slot] = Textures.loadTexture(bitmap, slot);
    bitmap.recycle();

    return staticGeometry;
  }

  // the card image holds four faces, one per quadrant; the suit picks the quadrant when drawing
  public final VertexData loadCardTexture(InputStream inputStream) throws IOException {
    // The first call, while selectionHighlight is still null, fixes cardWidth and cardHeight for
    // every card. Later calls reuse them, because computeLayout builds selectionHighlight right
    // after the first load.
    VertexData staticGeometry = new VertexData();
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inScaled = false;
    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
    inputStream.close();
    if (selectionHighlight == null) {
      float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
      float current = cardWidth;
      float available = aspectRatio * 2f - barHeight * 2f - margin * 3f;
      float buttonWidth = passButtonWidth;
      // The width is the smallest of three limits: the vertical room for the bars, pass slots and
      // pass button; the vertical room for handHeightFactor + 1 card heights; and three cards
      // across the board. With margin 0.02 and sideMargin 0.2, the last limit is 1.56 / 3 = 0.52,
      // equal to the starting value.
      cardWidth = Math.min(current, (available - buttonWidth * 2f * 0.454545f - buttonWidth * 0.5f) / ratio / 2f);
      cardWidth = Math.min(cardWidth, (aspectRatio * 2f - barHeight * 2f - margin * 2f) / (handHeightFactor + 1f) / ratio);
      cardWidth = Math.min(cardWidth, (2f - margin * 2f - sideMargin * 2f) / 3f);
      // The height follows the image ratio. An image 1.4 times as tall as it is wide makes a
      // 0.52-wide card 0.728 tall.
      cardHeight = cardWidth * ratio;
    }
    float w = cardWidth;
    float h = cardHeight;
    // Four card-sized quads meet at the origin, each mapped to one quarter of the image (u and v
    // run 0 to 0.5 or 0.5 to 1), so the whole geometry spans two cards by two.
    float[] squareVertices = {
        -w, 0f, 0f, 0.5f, 0f, 0f, 0.5f, 0.5f, 0f, h, 0.5f, 0f,
        -w, 0f, 0f, 0.5f, 0f, h, 0.5f, 0f, -w, h, 0f, 0f,
        0f, 0f, 0.5f, 0.5f, w, 0f, 1f, 0.5f, w, h, 1f, 0f,
        0f, 0f, 0.5f, 0.5f, w, h, 1f, 0f, 0f, h, 0.5f, 0f,
        -w, -h, 0f, 1f, 0f, -h, 0.5f, 1f, 0f, 0f, 0.5f, 0.5f,
        -w, -h, 0f, 1f, 0f, 0f, 0.5f, 0.5f, -w, 0f, 0f, 0.5f,
        0f, -h, 0.5f, 1f, w, -h, 1f, 1f, w, 0f, 1f, 0.5f,
        0f, -h, 0.5f, 1f, w, 0f, 1f, 0.5f, 0f, 0f, 0.5f, 0.5f
    };
    // 96 floats × 4 bytes = 384 bytes.
    FloatBuffer floatBuffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(384), squareVertices);
    // Width and height describe the full two-by-two geometry, not a single card.
    staticGeometry.width = cardWidth * 2f;
    staticGeometry.height = cardHeight * 2f;
    staticGeometry.buffer = floatBuffer;
    int slot = allocTextureSlot();
    staticGeometry.textureSlot = slot;
    textureIds[slot] = Textures.loadTexture(bitmap, slot);
    bitmap.recycle();

    return staticGeometry;
  }

  /**
   * Wraps the hint bitmap in a centred quad at most twice the pass button width and at most the
   * board width, keeping the bitmap's ratio: a 1296 × 583 bitmap at width 1.2 is 0.54 tall.
   * passButtonPos and passButton are read, so the buttons must be loaded before any hint is built.
   */
  public final VertexData createHintTexture(Bitmap bitmap) {
    VertexData staticGeometry = new VertexData();
    float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
    float width = Math.min(passButtonWidth * 2f, 2f - sideMargin * 2f - margin * 2f);
    float height = ratio * width;
    float buttonY = passButtonPos[1];
    float buttonHeight = passButton.height;

    float[] squareVertices = {
        -width / 2f, -height / 2f, 0f, 1f, width / 2f, -height / 2f, 1f, 1f, width / 2f, height / 2f, 1f, 0f,
        -width / 2f, -height / 2f, 0f, 1f, width / 2f, height / 2f, 1f, 0f, -width / 2f, height / 2f, 0f, 0f
    };
    FloatBuffer floatBuffer = BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(96), squareVertices);
    staticGeometry.width = width;
    staticGeometry.height = height;
    staticGeometry.buffer = floatBuffer;
    int slot = allocTextureSlot();
    staticGeometry.textureSlot = slot;
    textureIds[slot] = Textures.loadTexture(bitmap, slot);
    bitmap.recycle();

    return staticGeometry;
  }

  /**
   * Takes the lowest free slot and marks it used.
   */
  public final int allocTextureSlot() {
    for (int i = 0; i < freeSlots.length; i++) {
      if (freeSlots[i]) {
        freeSlots[i] = false;
        return i;
      }
    }
    // All 32 slots are taken.
    return -1;
  }

  /**
   * Turns a flat index in the own hand into a card by walking the suit groups 0 to 3 in order.
   * With counts {3, 4, 2, 4}, index 8 is past 3 and 7 but below 9, so it returns
   * cards[seat][2][1].
   */
  public final HeartsGame.Card cardAt(HeartsGame.Card[][][] cards, int[][] counts, int index) {
    int seat = this.seat;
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
   * Ranks 2 to 14 get their own image, 14 being the ace. Ranks 0, 15 and 16 get jokerTexture.
   */
  public final VertexData textureFor(HeartsGame.Card card) {
    int rank = card.rank;
    if (rank != 0) {
      switch (rank) {
        case 2:
          return twoTexture;
        case 3:
          return threeTexture;
        case 4:
          return fourTexture;
        case 5:
          return fiveTexture;
        case 6:
          return sixTexture;
        case 7:
          return sevenTexture;
        case 8:
          return eightTexture;
        case 9:
          return nineTexture;
        case 10:
          return tenTexture;
        case 11:
          return jackTexture;
        case 12:
          return queenTexture;
        case 13:
          return kingTexture;
        case 14:
          return aceTexture;
        case 15:
        case 16:
          break;
        // Any other rank has no texture.
        default:
          return null;
      }
    }
    return jokerTexture;
  }

  /**
   * Draws a rounded grey square with the value in white, a fifth of the screen width in pixels:
   * 1080 gives 216 with a corner radius of 43. The text is shrunk to 95% of the side if needed,
   * and the quad is 0.85 × size units on each side.
   */
  public final VertexData makeRoundBadge(int value, float size) {
    int side = screenWidth / 5;
    float radius = side / 5;
    Bitmap box = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    Canvas boxCanvas = new Canvas(box);
    Paint paint = new Paint();
    paint.setColor(0xff787878);
    paint.setAntiAlias(true);
    float sideF = side;
    boxCanvas.drawRoundRect(new RectF(0f, 0f, sideF, sideF), radius, radius, paint);
    Paint copyPaint = new Paint();
    Bitmap badge = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    Canvas badgeCanvas = new Canvas(badge);
    badgeCanvas.drawBitmap(box, 0f, 0f, copyPaint);
    Bitmap text = GlHelper.textToBitmap(BufferUtil.concat("", value), 20f, 0xffffffff, 0, Bitmap.Config.ARGB_8888,
        (int) (side * 2 / barHeight / 0.85f));
    int maxSize = (int) (side * 0.95);
    if (text.getWidth() > maxSize || text.getHeight() > maxSize) {
      float textWidth = text.getWidth();
      float limit = maxSize;
      float scale = Math.max(textWidth / limit, text.getHeight() / limit);
      text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / scale), (int) (text.getHeight() / scale), true);
    }
    int half = side / 2;
    badgeCanvas.drawBitmap(text, half - text.getWidth() / 2, half - text.getHeight() / 2, paint);
    float quadSize = size * 0.85f;
    VertexData texture = GlHelper.buildQuad(quadSize, quadSize);
    int slot = allocTextureSlot();
    texture.textureSlot = slot;
    textureIds[slot] = Textures.loadTexture(badge, slot);
    return texture;
  }

  /**
   * Ordinary step when both gaps beside the dragged card are a full card width; the remaining
   * width is shared among the ordinary steps. Counts without any ordinary step return 0 instead of
   * dividing by zero. Example: available 1.66, space and wideGap 0.3, six cards and a middle index
   * give (1.66 - 0.3 - 0.6) / 2 = 0.38.
   */
  public final float computeSpacing(float space, float wideGap, float available, int count, int index) {
    if (index == count - 1) {
      if (count == 2) {
        return 0f;
      }
      return (available - wideGap) / (count - 2);
    } else if (index != count - 2 && index != 0) {
      if (count == 4) {
        return 0f;
      }
      return (available - space - wideGap * 2f) / (count - 4);
    } else {
      if (count == 3) {
        return 0f;
      }
      return (available - space - wideGap) / (count - 3);
    }
  }

  // playable card of the own hand under the touch point, null if another card covers it
  public Card findPlayableCard(float x, float y) {
    // The search runs from the last card down, because later cards are drawn over earlier ones.
    int i = hands.get(0).size() - 1;
    while (i >= 0) {
      List<HeartsGame.Card> playable = playableCards;
      // A card is skipped when a playable list exists and does not hold it, or when the point lies
      // outside its box. With no list, every card under the point qualifies.
      if (playable != null && !containsCard(playable, hands.get(0).get(i).card)
          || !(Math.abs(x - hands.get(0).get(i).x) <= cardWidth / 2f)
          || !(Math.abs(y - hands.get(0).get(i).y) <= cardHeight / 2f)) {
        i--;
        continue;
      }
      // If the card just above it in draw order also covers the point, that card was skipped as
      // unplayable, so the touch belongs to it and nothing is returned. Only the neighbour at i +
      // 1 is checked.
      if (i != hands.get(0).size() - 1) {
        int next = i + 1;
        if (Math.abs(x - hands.get(0).get(next).x) <= cardWidth / 2f && Math.abs(y - hands.get(0).get(next).y) <= cardHeight / 2f) {
          return null;
        }
      }
      return hands.get(0).get(i);
    }
    return null;
  }

  /**
   * Draw order is the layering: drop zone, spinner, buttons and hint, then the hands right,
   * across, left and own. After them come the trick, the pass selection, the seat bars, the
   * dragged card with its highlight, and last the dialog over a dimming overlay. Nothing is drawn
   * before initialization.
   */
  @Override
  public void onDrawFrame(GL10 gl) {
    // Clears to the table color set in onSurfaceCreated.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    if (initialized) {
      // The drop zone uses the plain projection, since its vertices are already in screen units.
      if (dropZoneVisible) {
        GLES20.glUseProgram(colorProgram);
        GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, projectionMatrix, 0);
        GLES20.glUniform4fv(colorTintLoc, 1, Colors.white, 0);
        GlHelper.bindColorVertices(dropZone.vertices, colorPositionLoc, colorAttribLoc);
        dropZone.command.draw();
      }
      if (spinnerVisible) {
        // rotating arc in the top left corner
        GLES20.glUseProgram(colorProgram);
        // The spinner's angles come from the clock, so it turns without stored state. The arc
        // starts at the angle for now and ends at the angle for 562 ms later; the cosine term
        // makes that length vary over time.
        Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, spinnerPos[0], spinnerPos[1], 0f);
        GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, modelMatrix, 0);
        GLES20.glUniform4fv(colorTintLoc, 1, Colors.white, 0);
        long now = System.currentTimeMillis();
        double time = now;
        double wobble = Math.cos((now * 2L) * Math.PI / 1500.0) * 238.73241463784302;
        double start = (time - wobble) * 1.8 * Math.PI / 1500.0;
        long ahead = now + 562L;
        double aheadTime = ahead;
        double aheadWobble = Math.cos((ahead * 2L) * Math.PI / 1500.0) * 238.73241463784302;
        double sweep = (aheadTime - aheadWobble) * 1.8 * Math.PI / 1500.0 - start;
        // 40 segments of two triangles give 240 vertices. The 1440 floats are six per vertex, and
        // 5760 bytes hold them at 4 bytes each.
        float[] vertices = new float[1440];
        int step = 0;
        int offset = 0;
        while (step < 40) {
          double angle0 = step * sweep / 40.0 + start;
          // angle0 and angle1 bound one segment; the inner edge at 0.85 of the radius turns the
          // arc into a band.
          step++;
          double angle1 = step * sweep / 40.0 + start;
          float innerX0 = (float) Math.cos(angle0) * spinnerRadius * 0.85f;
          float innerY0 = (float) Math.sin(angle0) * spinnerRadius * 0.85f;
          float outerX0 = (float) Math.cos(angle0) * spinnerRadius;
          float outerY0 = (float) Math.sin(angle0) * spinnerRadius;
          float innerX1 = (float) Math.cos(angle1) * spinnerRadius * 0.85f;
          float innerY1 = (float) Math.sin(angle1) * spinnerRadius * 0.85f;
          float outerX1 = (float) Math.cos(angle1) * spinnerRadius;
          float outerY1 = (float) Math.sin(angle1) * spinnerRadius;
          float[] color = Colors.green;
          offset = GlHelper.putVertex(vertices, innerX0, innerY0, color, offset);
          offset = GlHelper.putVertex(vertices, outerX0, outerY0, color, offset);
          offset = GlHelper.putVertex(vertices, outerX1, outerY1, color, offset);
          offset = GlHelper.putVertex(vertices, innerX0, innerY0, color, offset);
          offset = GlHelper.putVertex(vertices, outerX1, outerY1, color, offset);
          offset = GlHelper.putVertex(vertices, innerX1, innerY1, color, offset);
        }
        GlHelper.bindColorVertices(BufferUtil.fillFloatBuffer(ByteBuffer.allocateDirect(5760), vertices), colorPositionLoc, colorAttribLoc);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 240);
      }
      // The pass button appears only while passing is set and the touch mode is 0.
      if (gameView.touchHandler.mode == 0 && passing) {
        drawTexture(passButton, passTint, passButtonPos[0], passButtonPos[1]);
      }
      drawTexture(undoButton, undoTint, undoButtonPos[0], undoButtonPos[1]);
      // The hint sits above the pass button, with margin between them.
      VertexData hint = passHint;
      if (hint != null) {
        float above = passButton.height / 2f + passButtonPos[1] + margin;
        drawTexture(hint, Colors.white, passButtonPos[0], hint.height / 2f + above);
      }
      // Hands are drawn right, across, left and then own, so the own hand ends up on top.
      for (int hand = 3; hand >= 0; hand--) {
        if (!handFrom.get(hand).isEmpty() && !handTo.get(hand).isEmpty()) {
          // While both lists are filled, cards are blended from start to target: over 350 ms with
          // slowAnimation and 75 ms without it. The start value is weighted by the time left, then
          // passed to mulDivAdd together with the target and the elapsed time.
          long elapsed = System.currentTimeMillis() - animationStart;
          if (slowAnimation) {
            if (elapsed < 350L) {
              for (int i = 0; i < hands.get(hand).size(); i++) {
                Card card = hands.get(hand).get(i);
                float fromX = handFrom.get(hand).get(i)[0];
                float remaining = 350L - elapsed;
                float toX = handTo.get(hand).get(i)[0];
                float done = elapsed;
                // At elapsed 175 of 350 the start term is weighted by 0.5.
                card.x = BufferUtil.mulDivAdd(toX, done, 350f, fromX * remaining / 350f);
                float fromY = handFrom.get(hand).get(i)[1] * remaining / 350f;
                card.y = BufferUtil.mulDivAdd(handTo.get(hand).get(i)[1], done, 350f, fromY);
                float fromRotation = handFrom.get(hand).get(i)[2] * remaining / 350f;
                float rotation = card.rotation = BufferUtil.mulDivAdd(handTo.get(hand).get(i)[2], done, 350f, fromRotation);
                // In any touch mode but 0 with a playable list set, own cards outside that list
                // are drawn with the GRAY_DARK tint.
                if (hand == 0) {
                  if (gameView.touchHandler.mode != 0) {
                    List<HeartsGame.Card> playable = playableCards;
                    if (playable != null && !containsCard(playable, card.card)) {
                      drawCardRotated(card, cards.hearts.ai.Colors.GRAY_DARK, card.rotation, 0f, 0f, 1f);
                      continue;
                    }
                  }
                  drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
                } else {
                  drawCardRotated(card, Colors.white, rotation, 0f, 0f, 1f);
                }
              }
            } else {
              // Time is up: every card is set exactly on its target and both lists are cleared, so
              // later frames use the static branch.
              for (int i = 0; i < hands.get(hand).size(); i++) {
                Card card = hands.get(hand).get(i);
                card.x = handTo.get(hand).get(i)[0];
                card.y = handTo.get(hand).get(i)[1];
                float rotation = card.rotation = handTo.get(hand).get(i)[2];
                if (hand == 0) {
                  if (gameView.touchHandler.mode != 0) {
                    List<HeartsGame.Card> playable = playableCards;
                    if (playable != null && !containsCard(playable, card.card)) {
                      drawCardRotated(card, cards.hearts.ai.Colors.GRAY_DARK, card.rotation, 0f, 0f, 1f);
                      continue;
                    }
                  }
                  drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
                } else {
                  drawCardRotated(card, Colors.white, rotation, 0f, 0f, 1f);
                }
              }
              handFrom.get(hand).clear();
              handTo.get(hand).clear();
            }
          } else if (elapsed < 75L) {
            for (int i = 0; i < hands.get(hand).size(); i++) {
              Card card = hands.get(hand).get(i);
              float fromX = handFrom.get(hand).get(i)[0];
              float remaining = 75L - elapsed;
              float toX = handTo.get(hand).get(i)[0];
              float done = elapsed;
              card.x = BufferUtil.mulDivAdd(toX, done, 75f, fromX * remaining / 75f);
              float fromY = handFrom.get(hand).get(i)[1] * remaining / 75f;
              card.y = BufferUtil.mulDivAdd(handTo.get(hand).get(i)[1], done, 75f, fromY);
              float fromRotation = handFrom.get(hand).get(i)[2] * remaining / 75f;
              float rotation = card.rotation = BufferUtil.mulDivAdd(handTo.get(hand).get(i)[2], done, 75f, fromRotation);
              if (hand == 0) {
                if (gameView.touchHandler.mode != 0) {
                  List<HeartsGame.Card> playable = playableCards;
                  if (playable != null && !containsCard(playable, card.card)) {
                    drawCardRotated(card, cards.hearts.ai.Colors.GRAY_DARK, card.rotation, 0f, 0f, 1f);
                    continue;
                  }
                }
                drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
              } else {
                drawCardRotated(card, Colors.white, rotation, 0f, 0f, 1f);
              }
            }
          } else {
            for (int i = 0; i < hands.get(hand).size(); i++) {
              Card card = hands.get(hand).get(i);
              card.x = handTo.get(hand).get(i)[0];
              card.y = handTo.get(hand).get(i)[1];
              float rotation = card.rotation = handTo.get(hand).get(i)[2];
              if (hand == 0) {
                if (gameView.touchHandler.mode != 0) {
                  List<HeartsGame.Card> playable = playableCards;
                  if (playable != null && !containsCard(playable, card.card)) {
                    drawCardRotated(card, cards.hearts.ai.Colors.GRAY_DARK, card.rotation, 0f, 0f, 1f);
                    continue;
                  }
                }
                drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
              } else {
                drawCardRotated(card, Colors.white, rotation, 0f, 0f, 1f);
              }
            }
            handFrom.get(hand).clear();
            handTo.get(hand).clear();
          }
        } else if (hands.get(hand).size() > 0) {
          for (Card card : hands.get(hand)) {
            GameView.TouchHandler touch = gameView.touchHandler;
            if (touch.phase == 1 && card == draggedCard) {
              continue;
            }
            if (hand == 0) {
              if (touch.mode != 0) {
                List<HeartsGame.Card> playable = playableCards;
                if (playable != null && !containsCard(playable, card.card)) {
                  drawCardRotated(card, cards.hearts.ai.Colors.GRAY_DARK, card.rotation, 0f, 0f, 1f);
                  continue;
                }
              }
              drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
              continue;
            }
            drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
          }
        }
      }
      if (collecting) {
        // the finished trick gathers in the middle, flips and moves to the winner
        long elapsed = System.currentTimeMillis() - animationStart;
        // Negative elapsed comes from the 350 ms delay of startTrickCollect(false); meanwhile the
        // trick stays as it lies.
        if (elapsed < 0L) {
          for (int i = 0; i < trickCards.size(); i++) {
            Card card = trickCards.get(i);
            drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
          }
        } else if (elapsed < 150L) {
          // From 0 to 150 ms the four trick cards slide from their slots to handCenter.
          for (int i = 0; i < 4; i++) {
            Card card = trickCards.get(i);
            int slot = (trickSeats.get(i) + 4 - seat) % 4;
            float fromX = trickSlots[slot][0];
            float remaining = 150L - elapsed;
            float toX = handCenter[0];
            float done = elapsed;
            card.x = BufferUtil.mulDivAdd(toX, done, 150f, fromX * remaining / 150f);
            float fromY = trickSlots[slot][1] * remaining / 150f;
            card.y = BufferUtil.mulDivAdd(handCenter[1], done, 150f, fromY);
            drawCard(card, Colors.white);
          }
        } else if (elapsed < 375L) {
          Card card = trickCards.get(3);
          card.x = handCenter[0];
          card.y = handCenter[1];
          drawCardRotated(card, Colors.white, (elapsed - 150L) * 90f / 225f, 0f, 1f, 0f);
        } else if (elapsed < 600L) {
          Card card = collectCard;
          card.x = handCenter[0];
          card.y = handCenter[1];
          drawCardRotated(card, Colors.white, (225L - (elapsed - 150L - 225L)) * 90f / 225f, 0f, 1f, 0f);
        } else if (elapsed < 900L) {
          long moveTime = elapsed - 150L - 450L;
          Card card = collectCard;
          int winner = 0;
          // The winner holds the highest rank in the suit of entry 0, the first card played; cards
          // of other suits cannot win. With led-suit ranks 5, 12 and 9 and an ace of another suit,
          // the 12 wins.
          for (int i = 1; i < 4; i++) {
            if (trickCards.get(i).card.suit == trickCards.get(winner).card.suit && trickCards.get(i).card.rank > trickCards.get(winner).card.rank) {
              winner = i;
            }
          }
          int winnerSlot = (trickSeats.get(winner) + 4 - seat) % 4;
          float[] target;
          // Each target lies half a card beyond the bottom, left, top or right edge, so the card
          // leaves the screen.
          if (winnerSlot == 0) {
            target = new float[]{0f, -aspectRatio - cardHeight / 2f};
          } else if (winnerSlot == 1) {
            target = new float[]{-1f - cardWidth / 2f, handCenter[1]};
          } else if (winnerSlot == 2) {
            target = new float[]{0f, cardHeight / 2f + aspectRatio};
          } else if (winnerSlot == 3) {
            target = new float[]{cardWidth / 2f + 1f, handCenter[1]};
          } else {
            target = null;
          }
          float fromX = handCenter[0];
          float remaining = 300L - moveTime;
          float toX = target[0];
          float done = moveTime;
          card.x = BufferUtil.mulDivAdd(toX, done, 300f, fromX * remaining / 300f);
          float fromY = handCenter[1] * remaining / 300f;
          card.y = BufferUtil.mulDivAdd(target[1], done, 300f, fromY);
          drawCard(card, Colors.white);
        } else {
          trickSeats.clear();
          trickCards.clear();
          playedFrom = null;
          gameView.touchHandler.awaitingCollect = false;
          collecting = false;
          gameView.controller.scheduleTurn(false);
        }
      } else if (playedFrom != null) {
        // the last played card moves to its place in the trick
        long elapsed = System.currentTimeMillis() - animationStart;
        // Only the last card in trickCards moves, over 200 ms from playedFrom; earlier ones sit in
        // their slots. Afterwards the playable cards are reset. A full trick is then either
        // collected after the 350 ms pause or left waiting with awaitingCollect set.
        if (elapsed < 200L) {
          // The earlier trick cards are pinned to their slots every frame.
          if (trickCards.size() > 0) {
            for (int i = 0; i < trickCards.size() - 1; i++) {
              Card card = trickCards.get(i);
              card.x = trickSlots[(trickSeats.get(i) + 4 - seat) % 4][0];
              card.y = trickSlots[(trickSeats.get(i) + 4 - seat) % 4][1];
              drawCard(card, Colors.white);
            }
            int last = trickCards.size() - 1;
            int slot = (trickSeats.get(last) + 4 - seat) % 4;
            Card card = trickCards.get(last);
            float fromX = playedFrom[0];
            float remaining = 200L - elapsed;
            float toX = trickSlots[slot][0];
            float done = elapsed;
            card.x = BufferUtil.mulDivAdd(toX, done, 200f, fromX * remaining / 200f);
            float fromY = playedFrom[1] * remaining / 200f;
            card.y = BufferUtil.mulDivAdd(trickSlots[slot][1], done, 200f, fromY);
            float fromRotation = playedFrom[2] * remaining / 200f;
            float rotation = card.rotation = BufferUtil.mulDivAdd(trickSlots[slot][2], done, 200f, fromRotation);
            drawCardRotated(card, Colors.white, rotation, 0f, 0f, 1f);
          }
        } else {
          for (int i = 0; i < trickCards.size(); i++) {
            Card card = trickCards.get(i);
            card.x = trickSlots[(trickSeats.get(i) + 4 - seat) % 4][0];
            card.y = trickSlots[(trickSeats.get(i) + 4 - seat) % 4][1];
            card.rotation = trickSlots[(trickSeats.get(i) + 4 - seat) % 4][2];
            drawCard(card, Colors.white);
          }
          // Clearing playedFrom makes this branch run once; later frames draw the trick in the
          // static branch below.
          playedFrom = null;
          playableCards = null;
          if (trickCards.size() == 4) {
            if (gameView.controller.autoFinish) {
              startTrickCollect(false);
            } else {
              gameView.touchHandler.awaitingCollect = true;
              gameView.setInputEnabled(true);
            }
          } else {
            this.gameView.controller.scheduleTurn(false);
          }
        }
      } else {
        // Static trick, drawn at the stored poses.
        for (int i = 0; i < trickCards.size(); i++) {
          Card card = trickCards.get(i);
          drawCardRotated(card, Colors.white, card.rotation, 0f, 0f, 1f);
        }
      }
      // Pass cards blend from passFrom to their slots: over 350 ms with slowAnimation, which then
      // re-enables input and clears the flag, or over 200 ms otherwise.
      if (passFrom != null) {
        long elapsed = System.currentTimeMillis() - animationStart;
        if (slowAnimation) {
          if (elapsed < 350L) {
            for (int i = 0; i < passSelection.size(); i++) {
              Card card = passSelection.get(i);
              float fromX = passFrom[i][0];
              float remaining = 350L - elapsed;
              float toX = passSlots[i][0];
              float done = elapsed;
              card.x = BufferUtil.mulDivAdd(toX, done, 350f, fromX * remaining / 350f);
              float fromY = passFrom[i][1] * remaining / 350f;
              card.y = BufferUtil.mulDivAdd(passSlots[i][1], done, 350f, fromY);
              float fromRotation = passFrom[i][2] * remaining / 350f;
              float rotation = card.rotation = BufferUtil.mulDivAdd(passSlots[i][2], done, 350f, fromRotation);
              drawCardRotated(card, Colors.white, rotation, 0f, 0f, 1f);
            }
          } else {
            for (int i = 0; i < passSelection.size(); i++) {
              Card card = passSelection.get(i);
              card.x = passSlots[i][0];
              card.y = passSlots[i][1];
              card.rotation = passSlots[i][2];
              drawCard(card, Colors.white);
            }
            slowAnimation = false;
            passFrom = null;
            gameView.setInputEnabled(true);
          }
        } else if (elapsed < 200L) {
          for (int i = 0; i < passSelection.size(); i++) {
            Card card = passSelection.get(i);
            float fromX = passFrom[i][0];
            float remaining = 200L - elapsed;
            float toX = passSlots[i][0];
            float done = elapsed;
            card.x = BufferUtil.mulDivAdd(toX, done, 200f, fromX * remaining / 200f);
            float fromY = passFrom[i][1] * remaining / 200f;
            card.y = BufferUtil.mulDivAdd(passSlots[i][1], done, 200f, fromY);
            float fromRotation = passFrom[i][2] * remaining / 200f;
            float rotation = card.rotation = BufferUtil.mulDivAdd(passSlots[i][2], done, 200f, fromRotation);
            drawCardRotated(card, Colors.white, rotation, 0f, 0f, 1f);
          }
        } else {
          for (int i = 0; i < passSelection.size(); i++) {
            Card card = passSelection.get(i);
            card.x = passSlots[i][0];
            card.y = passSlots[i][1];
            card.rotation = passSlots[i][2];
            drawCard(card, Colors.white);
          }
          passFrom = null;
        }
      } else {
        // Pass cards at rest; the dragged one is left for the top layer.
        for (int i = 0; i < passSelection.size(); i++) {
          Card card = passSelection.get(i);
          if (gameView.touchHandler.phase != 1 || card != draggedCard) {
            drawCard(card, Colors.white);
          }
        }
      }
      // Each bar draws its background first, then the total badge, the name and the round badge on
      // top, with their stored rotations.
      for (int i = 0; i < 4; i++) {
        if (seatViews[i] != null) {
          DrawBatch quad = seatViews[i].quad;
          GLES20.glUseProgram(colorProgram);
          GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, projectionMatrix, 0);
          float[] white = Colors.white;
          GLES20.glUniform4fv(colorTintLoc, 1, white, 0);
          GlHelper.bindColorVertices(quad.vertices, colorPositionLoc, colorAttribLoc);
          quad.command.draw();
          Sprite totalBadge = seatViews[i].totalBadge;
          drawRotated(totalBadge.texture, white, totalBadge.x, totalBadge.y, totalBadge.rotation, 0f, 0f, 1f);
          Sprite label = seatViews[i].label;
          drawRotated(label.texture, white, label.x, label.y, label.rotation, 0f, 0f, 1f);
          Sprite roundBadge = seatViews[i].roundBadge;
          drawRotated(roundBadge.texture, white, roundBadge.x, roundBadge.y, roundBadge.rotation, 0f, 0f, 1f);
        }
      }
      // The dragged card and its highlight come after the bars so nothing covers them; the frame
      // is centred on the card.
      if (gameView.touchHandler.phase == 1) {
        Card card = draggedCard;
        if (card != null) {
          float[] white = Colors.white;
          drawCard(card, white);
          float x = draggedCard.x;
          float y = draggedCard.y;
          GLES20.glUseProgram(colorProgram);
          Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, x, y, 0f);
          GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, modelMatrix, 0);
          GLES20.glUniform4fv(colorTintLoc, 1, white, 0);
          GlHelper.bindColorVertices(selectionHighlight.vertices, colorPositionLoc, colorAttribLoc);
          selectionHighlight.command.draw();
        }
      }
      // The overlay dims the whole table, and the dialog is drawn over it at the centre.
      if (dialogVisible) {
        DrawBatch overlay = overlayQuad;
        float[] white = Colors.white;
        GLES20.glUseProgram(colorProgram);
        Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, 0f, 0f, 0f);
        Matrix.rotateM(modelMatrix, 0, 0f, 0f, 0f, 1f);
        GLES20.glUniformMatrix4fv(colorMatrixLoc, 1, false, modelMatrix, 0);
        GLES20.glUniform4fv(colorTintLoc, 1, white, 0);
        GlHelper.bindColorVertices(overlay.vertices, colorPositionLoc, colorAttribLoc);
        overlay.command.draw();
        drawTexture(roundDialog, white, 0f, 0f);
      }
    }
  }

  /**
   * Only the first call loads resources; later calls just update the viewport. Positions use the
   * window size read in the constructor, not width and height.
   */
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    GLES20.glViewport(0, 0, width, height);
    if (!initialized) {
      for (int i = 0; i < freeSlots.length; i++) {
        freeSlots[i] = true;
      }
      // Every slot is freed before loading. The ace image is loaded first because it fixes the
      // card size, and computeLayout must follow it before any other position is derived.
      AssetManager assets = activity.getAssets();
      try {
        aceTexture = loadCardTexture(assets.open("cards/ace.png"));
        // the card size is known once the first card is loaded
        computeLayout();
        twoTexture = loadCardTexture(assets.open("cards/two.png"));
        threeTexture = loadCardTexture(assets.open("cards/three.png"));
        fourTexture = loadCardTexture(assets.open("cards/four.png"));
        fiveTexture = loadCardTexture(assets.open("cards/five.png"));
        sixTexture = loadCardTexture(assets.open("cards/six.png"));
        sevenTexture = loadCardTexture(assets.open("cards/seven.png"));
        eightTexture = loadCardTexture(assets.open("cards/eight.png"));
        nineTexture = loadCardTexture(assets.open("cards/nine.png"));
        tenTexture = loadCardTexture(assets.open("cards/ten.png"));
        jackTexture = loadCardTexture(assets.open("cards/jack.png"));
        queenTexture = loadCardTexture(assets.open("cards/queen.png"));
        kingTexture = loadCardTexture(assets.open("cards/king.png"));
        jokerTexture = loadCardTexture(assets.open("cards/joker.png"));
        // The pass button sits just above the pass row, whose cards span from boardBounds[1] to
        // one card height above it.
        VertexData button = passButton = loadButton(assets.open("hearts/pass-button.png"), passButtonWidth);
        float[] pos = new float[2];
        pos[0] = 0f;
        float above = boardBounds[1] + cardHeight + margin;
        pos[1] = button.height / 2f + above;
        passButtonPos = pos;
        VertexData undo = loadButton(assets.open("common/undo-button.png"), undoButtonSize);
        undoButton = undo;
        // The undo button fills the top-right corner.
        undoButtonPos = new float[]{1f - undo.width / 2f, aspectRatio - undo.height / 2f};
      } catch (IOException e) {
      }
      // The card shown during the second half of the trick flip and the move to the winner: the
      // face-down card, Card(2, 0) with jokerTexture.
      collectCard = new Card(0f, 0f, 0f, new HeartsGame.Card(2, 0), jokerTexture);
      // Setting initialized lets onDrawFrame draw. The spinner stays on, and the game start is
      // posted to the controller's worker handler.
      initialized = true;
      spinnerVisible = true;
      GameController controller = gameView.controller;
      controller.workerHandler.post(new StartGameTask(controller, false));
    }
  }

  /**
   * Sets the fixed GL state and builds the two shader programs, caching their uniform and
   * attribute locations for the draw helpers.
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    float[] clearColor = Colors.toRgbaArray(0xff37624a);
    GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
    // No culling or depth test: all drawing is flat, and the layering comes only from the draw
    // order in onDrawFrame.
    GLES20.glDisable(GLES20.GL_CULL_FACE);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    // Standard alpha blending lets the transparent parts of card, badge and text textures show the
    // table beneath.
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    // The texture program multiplies each texel by u_Color, so white leaves a texture unchanged
    // and GRAY_DARK darkens unplayable cards.
    textureMatrixLoc = GLES20.glGetUniformLocation(textureProgram = GlHelper.buildProgram("uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;  \nattribute vec2 a_TextureCoordinates;\n\nvarying vec2 v_TextureCoordinates;\n\nvoid main()                    \n{                            \n    v_TextureCoordinates = a_TextureCoordinates;\t  \t  \n    gl_Position = u_Matrix * a_Position;    \n}",
        "precision mediump float; \n      \t \t\t\t\t\nuniform sampler2D u_TextureUnit;\nuniform vec4 u_Color;\n\nvarying vec2 v_TextureCoordinates;      \t   \t\t\t\t\t\t\t\t\n  \nvoid main() {\n    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;\n}"),
        "u_Matrix");
    textureColorLoc = GLES20.glGetUniformLocation(textureProgram, "u_Color");
    textureUnitLoc = GLES20.glGetUniformLocation(textureProgram, "u_TextureUnit");
    texturePositionLoc = GLES20.glGetAttribLocation(textureProgram, "a_Position");
    textureCoordLoc = GLES20.glGetAttribLocation(textureProgram, "a_TextureCoordinates");
    // The color program multiplies the per-vertex color by u_Color, which the draw code sets to
    // white.
    colorMatrixLoc = GLES20.glGetUniformLocation(colorProgram = GlHelper.buildProgram("uniform mat4 u_Matrix;\n\nattribute vec4 a_Position;\nattribute vec4 a_Color;\n\nvarying vec4 v_Color;\n\nvoid main() {\n    v_Color = a_Color;\n    gl_Position = u_Matrix * a_Position;\n}",
        "precision mediump float;\n\nuniform vec4 u_Color;\n\nvarying vec4 v_Color;\n\nvoid main() {\n    gl_FragColor = v_Color * u_Color;\n}"),
        "u_Matrix");
    colorTintLoc = GLES20.glGetUniformLocation(colorProgram, "u_Color");
    colorPositionLoc = GLES20.glGetAttribLocation(colorProgram, "a_Position");
    colorAttribLoc = GLES20.glGetAttribLocation(colorProgram, "a_Color");
  }

  // card under the touch point, the pass selection first, then the own hand from the top
  public Card findCard(float x, float y) {
    // The pass selection is checked first, in list order, then the own hand from the last card
    // down, since later cards are drawn on top. Points on a card's edge count as hits.
    if (passSelection != null) {
      for (int i = 0; i < passSelection.size(); i++) {
        if (Math.abs(x - passSelection.get(i).x) <= cardWidth / 2f && Math.abs(y - passSelection.get(i).y) <= cardHeight / 2f) {
          return passSelection.get(i);
        }
      }
    }
    for (int i = hands.get(0).size() - 1; i >= 0; i--) {
      if (Math.abs(x - hands.get(0).get(i).x) <= cardWidth / 2f && Math.abs(y - hands.get(0).get(i).y) <= cardHeight / 2f) {
        return hands.get(0).get(i);
      }
    }
    return null;
  }

  /**
   * Renders dialog text and shrinks it to fit maxWidth halves of the dialog width and
   * dialogTextHeight halves of its height, keeping the aspect ratio; text is never enlarged. With
   * dialogWidth 1000 and maxWidth 0.85, the width limit is 425 pixels.
   */
  public final Bitmap makeTextBitmap(String text, int color, int background, float maxWidth, float size) {
    Bitmap bitmap = GlHelper.textToBitmap(text, size, color, background, Bitmap.Config.ARGB_8888, dialogWidth);
    if (bitmap.getWidth() > dialogWidth * maxWidth / 2f || bitmap.getHeight() > dialogTextHeight * dialogHeight / 2f) {
      float scale = Math.max(bitmap.getWidth() / (maxWidth * dialogWidth / 2f), bitmap.getHeight() / (dialogTextHeight * dialogHeight / 2f));
      bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
    }
    return bitmap;
  }

  /**
   * Same fitting as makeTextBitmap, but against the screen. The screen spans two units, so
   * screenWidth / 2 pixels make one unit and maxWidth and maxHeight act as limits in projection
   * units: at 1080 pixels, nameMaxWidth 0.75 allows 405 pixels.
   */
  public final VertexData makeTextTexture(String text, int color, int background, float maxWidth, float maxHeight, float size) {
    Bitmap bitmap = GlHelper.textToBitmap(text, size, color, background, Bitmap.Config.ARGB_8888, screenWidth);
    if (bitmap.getWidth() > screenWidth * maxWidth / 2f || bitmap.getHeight() > screenWidth * maxHeight / 2f) {
      float scale = Math.max(bitmap.getWidth() / (maxWidth * screenWidth / 2f), bitmap.getHeight() / (maxHeight * screenWidth / 2f));
      bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
    }
    VertexData texture = new VertexData();
    int width = screenWidth;
    GlHelper.fitBitmapQuad(texture, bitmap, width, width);
    int slot = allocTextureSlot();
    texture.textureSlot = slot;
    textureIds[slot] = Textures.loadTexture(bitmap, slot);
    return texture;
  }

  // circular total-score badge, filled from the bottom by the share of the score limit
  public final VertexData makeTotalBadge(int value, float size) {
    // The circle is a fifth of the screen width, and emptyHeight is its unfilled top. With side
    // 216, a limit of 100 and value 25, emptyHeight is 162 and the red fill covers the bottom 54
    // pixels; values at or above the limit fill it all.
    int radius = screenWidth / 10;
    int side = radius * 2;
    int maxScore = HeartsGame.scoreLimit;
    int emptyHeight = value >= maxScore ? 0 : (maxScore - value) * side / maxScore;
    Bitmap circle = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    Canvas circleCanvas = new Canvas(circle);
    Paint paint = new Paint();
    paint.setColor(0xff787878);
    paint.setAntiAlias(true);
    float r = radius;
    circleCanvas.drawCircle(r, r, r, paint);
    Paint maskPaint = new Paint();
    Bitmap badge = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    Canvas badgeCanvas = new Canvas(badge);
    badgeCanvas.drawBitmap(circle, 0f, 0f, maskPaint);
    // SRC_ATOP keeps the fill inside the circle's opaque pixels.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    Bitmap fill = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    Canvas fillCanvas = new Canvas(fill);
    Paint fillPaint = new Paint();
    fillPaint.setColor(0xffcb4335);
    float sideF = side;
    fillCanvas.drawRect(0f, 0f, sideF, sideF, fillPaint);
    badgeCanvas.drawBitmap(fill, 0f, emptyHeight, maskPaint);
    Bitmap text = GlHelper.textToBitmap("" + value, 20f, 0xffffffff, 0, Bitmap.Config.ARGB_8888, (int) (side * 2 / barHeight));
    int maxSize = (int) (side * 0.95);
    if (text.getWidth() > maxSize || text.getHeight() > maxSize) {
      float textWidth = text.getWidth();
      float limit = maxSize;
      float scale = Math.max(textWidth / limit, text.getHeight() / limit);
      text = Bitmap.createScaledBitmap(text, (int) (text.getWidth() / scale), (int) (text.getHeight() / scale), true);
    }
    badgeCanvas.drawBitmap(text, radius - text.getWidth() / 2, radius - text.getHeight() / 2, paint);
    VertexData texture = GlHelper.buildQuad(size, size);
    int slot = allocTextureSlot();
    texture.textureSlot = slot;
    textureIds[slot] = Textures.loadTexture(badge, slot);
    return texture;
  }

  /**
   * Draws one six-vertex quad centred at x, y without rotation; the tint multiplies the texture's
   * colors.
   */
  public final void drawTexture(VertexData texture, float[] tint, float x, float y) {
    FloatBuffer vertices = texture.buffer;
    int slot = texture.textureSlot;
    GLES20.glUseProgram(textureProgram);
    Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, x, y, 0f);
    GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, modelMatrix, 0);
    GlHelper.bindTextureVertices(vertices, texturePositionLoc, textureCoordLoc);
    Textures.bindTextureUnit(textureUnitLoc, textureIds, slot);
    GLES20.glUniform4fv(textureColorLoc, 1, tint, 0);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
  }

  /**
   * Draws a card upright at its stored position. The vertex data holds four faces around the
   * origin, and the shift for the suit centres the matching quarter on the card. Suit 0 moves
   * right and down by half a card, which centres the quarter spanning x -w to 0 and y 0 to h. A
   * suit outside 0 to 3 gets no shift.
   */
  public final void drawCard(Card card, float[] tint) {
    VertexData texture = card.texture;
    FloatBuffer vertices = texture.buffer;
    int slot = texture.textureSlot;
    int suit = card.card.suit;
    float x = card.x;
    float y = card.y;
    // move the chosen quadrant of the four-face quad onto the card position
    if (suit == 0) {
      x += cardWidth / 2f;
      y -= cardHeight / 2f;
    } else if (suit == 1) {
      x -= cardWidth / 2f;
      y -= cardHeight / 2f;
    } else if (suit == 2) {
      x += cardWidth / 2f;
      y += cardHeight / 2f;
    } else if (suit == 3) {
      x -= cardWidth / 2f;
      y += cardHeight / 2f;
    }
    GLES20.glUseProgram(textureProgram);
    Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, x, y, 0f);
    GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, modelMatrix, 0);
    GlHelper.bindCardVertices(vertices, texturePositionLoc, textureCoordLoc, suit);
    Textures.bindTextureUnit(textureUnitLoc, textureIds, slot);
    GLES20.glUniform4fv(textureColorLoc, 1, tint, 0);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
  }

  /**
   * Translates first and rotates second, so the quad turns about its own centre.
   */
  public final void drawRotated(VertexData texture, float[] tint, float x, float y, float angle, float axisX, float axisY, float axisZ) {
    FloatBuffer vertices = texture.buffer;
    int slot = texture.textureSlot;
    GLES20.glUseProgram(textureProgram);
    Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, x, y, 0f);
    Matrix.rotateM(modelMatrix, 0, angle, axisX, axisY, axisZ);
    GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, modelMatrix, 0);
    GlHelper.bindTextureVertices(vertices, texturePositionLoc, textureCoordLoc);
    Textures.bindTextureUnit(textureUnitLoc, textureIds, slot);
    GLES20.glUniform4fv(textureColorLoc, 1, tint, 0);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
  }

  /**
   * Like drawCard, but with a rotation. Translating to the card, rotating, and then applying the
   * suit shift makes the card turn about its own centre; shifting before rotating would swing it
   * around the corner of the four-face geometry. Axis 0, 0, 1 turns it in the plane, and 0, 1, 0
   * flips it.
   */
  public final void drawCardRotated(Card card, float[] tint, float angle, float axisX, float axisY, float axisZ) {
    VertexData texture = card.texture;
    FloatBuffer vertices = texture.buffer;
    int slot = texture.textureSlot;
    int suit = card.card.suit;
    float offsetX;
    float offsetY;
    if (suit == 0) {
      offsetX = cardWidth / 2f;
      offsetY = -cardHeight / 2f;
    } else if (suit == 1) {
      offsetX = -cardWidth / 2f;
      offsetY = -cardHeight / 2f;
    } else if (suit == 2) {
      offsetX = cardWidth / 2f;
      offsetY = cardHeight / 2f;
    } else if (suit == 3) {
      offsetX = -cardWidth / 2f;
      offsetY = cardHeight / 2f;
    } else {
      offsetX = 0f;
      offsetY = 0f;
    }
    GLES20.glUseProgram(textureProgram);
    Matrix.translateM(modelMatrix, 0, projectionMatrix, 0, card.x, card.y, 0f);
    Matrix.rotateM(modelMatrix, 0, angle, axisX, axisY, axisZ);
    Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0f);
    GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, modelMatrix, 0);
    GlHelper.bindCardVertices(vertices, texturePositionLoc, textureCoordLoc, suit);
    Textures.bindTextureUnit(textureUnitLoc, textureIds, slot);
    GLES20.glUniform4fv(textureColorLoc, 1, tint, 0);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
  }

  /**
   * Starts the collect animation. False delays it by 350 ms so the full trick stays visible first;
   * during that time elapsed is negative.
   */
  public void startTrickCollect(boolean immediately) {
    if (immediately) {
      animationStart = System.currentTimeMillis();
    } else {
      animationStart = System.currentTimeMillis() + 350L;
    }
    collecting = true;
  }

  /**
   * Only marks the slot free for reuse; a null texture is ignored.
   */
  public final void releaseTexture(VertexData texture) {
    if (texture != null) {
      freeSlots[texture.textureSlot] = true;
    }
  }

  /**
   * Animates all four hands to layouts for their current sizes and moves the pass cards back to
   * their slots, using the same row rules as dealHands. The cards keep their identity; only their
   * targets change.
   */
  public void relayoutAll() {
    animationStart = System.currentTimeMillis();
    draggedCard = null;
    // The pass cards restart from where they are, so they slide back into their slots.
    if (!passSelection.isEmpty()) {
      passFrom = new float[passSelection.size()][3];
    }
    for (int i = 0; i < passSelection.size(); i++) {
      passFrom[i] = new float[]{passSelection.get(i).x, passSelection.get(i).y, passSelection.get(i).rotation};
    }

    int count = hands.get(0).size();
    handFrom.get(0).clear();
    for (int i = 0; i < count; i++) {
      handFrom.get(0).add(new float[]{hands.get(0).get(i).x, hands.get(0).get(i).y, hands.get(0).get(i).rotation});
    }
    handTo.get(0).clear();
    float total = count;
    // Same edge-to-edge or overlapped row as layoutHand, but the hand is not re-sorted here.
    if (total < (1f - margin) * 2f / cardWidth) {
      for (int i = 0; i < count; i++) {
        float x = ((1f - total) / 2f + i) * cardWidth;
        float y = cardHeight / 2f + (-aspectRatio + barHeight);
        handTo.get(0).add(new float[]{x, y, 0f});
      }
    } else {
      float untilRightEdge = (1f - margin) * 2f - cardWidth;
      for (int i = 0; i < count; i++) {
        float x = BufferUtil.interpolate(i * 1f, count - 1, untilRightEdge, -untilRightEdge / 2f);
        float y = cardHeight / 2f + (-aspectRatio + barHeight);
        handTo.get(0).add(new float[]{x, y, 0f});
      }
    }

    // The side and across hands use the same formulas as dealHands, producing targets instead of
    // new cards.
    int leftCount = hands.get(1).size();
    handFrom.get(1).clear();
    for (int i = 0; i < leftCount; i++) {
      handFrom.get(1).add(new float[]{hands.get(1).get(i).x, hands.get(1).get(i).y, hands.get(1).get(i).rotation});
    }
    handTo.get(1).clear();
    float leftTotal = leftCount;
    if (leftTotal < (trickBounds[3] - trickBounds[1]) / cardWidth) {
      for (int i = 0; i < leftCount; i++) {
        float x = boardBounds[0] - margin - cardHeight / 2f;
        float y = -((1f - leftTotal) / 2f + i) * cardWidth + handCenter[1];
        handTo.get(1).add(new float[]{x, y, -90f});
      }
    } else {
      float available = trickBounds[3] - trickBounds[1] - cardWidth;
      for (int i = 0; i < leftCount; i++) {
        float x = boardBounds[0] - margin - cardHeight / 2f;
        float y = BufferUtil.spreadDown(i * 1f, leftCount - 1, available, available / 2f) + handCenter[1];
        handTo.get(1).add(new float[]{x, y, -90f});
      }
    }

    int acrossCount = hands.get(2).size();
    handFrom.get(2).clear();
    for (int i = 0; i < acrossCount; i++) {
      handFrom.get(2).add(new float[]{hands.get(2).get(i).x, hands.get(2).get(i).y, hands.get(2).get(i).rotation});
    }
    handTo.get(2).clear();
    float acrossTotal = acrossCount;
    if (acrossTotal < (trickBounds[2] - trickBounds[0]) / cardWidth) {
      for (int i = 0; i < acrossCount; i++) {
        float x = -((1f - acrossTotal) / 2f + i) * cardWidth;
        float y = cardHeight / 2f + (boardBounds[3] + margin);
        handTo.get(2).add(new float[]{x, y, 0f});
      }
    } else {
      float available = trickBounds[2] - trickBounds[0] - cardWidth;
      for (int i = 0; i < acrossCount; i++) {
        float x = BufferUtil.spreadDown(i * 1f, acrossCount - 1, available, available / 2f);
        float y = cardHeight / 2f + (boardBounds[3] + margin);
        handTo.get(2).add(new float[]{x, y, 0f});
      }
    }

    int rightCount = hands.get(3).size();
    handFrom.get(3).clear();
    for (int i = 0; i < rightCount; i++) {
      handFrom.get(3).add(new float[]{hands.get(3).get(i).x, hands.get(3).get(i).y, hands.get(3).get(i).rotation});
    }
    handTo.get(3).clear();
    float rightTotal = rightCount;
    if (rightTotal < (trickBounds[3] - trickBounds[1]) / cardWidth) {
      for (int i = 0; i < rightCount; i++) {
        float x = cardHeight / 2f + (boardBounds[2] + margin);
        float y = ((1f - rightTotal) / 2f + i) * cardWidth + handCenter[1];
        handTo.get(3).add(new float[]{x, y, 90f});
      }
    } else {
      float available = trickBounds[3] - trickBounds[1] - cardWidth;
      for (int i = 0; i < rightCount; i++) {
        float x = cardHeight / 2f + (boardBounds[2] + margin);
        float y = BufferUtil.interpolate(i * 1f, rightCount - 1, available, -available / 2f) + handCenter[1];
        handTo.get(3).add(new float[]{x, y, 90f});
      }
    }
  }

  /**
   * One seat's bar: the name label, both score badges and the background quad.
   */
  public static class SeatView {
    public Sprite label;
    public Sprite roundBadge;
    public Sprite totalBadge;
    public DrawBatch quad;

    public SeatView(int position, int totalScore) {
    }
  }

  /**
   * A texture placed by its centre, with a rotation in degrees about the z axis.
   */
  public static class Sprite {
    public float x;
    public float y;
    public float rotation;
    public VertexData texture;

    public Sprite(float x, float y, float rotation, VertexData texture) {
      this.x = x;
      this.y = y;
      this.rotation = rotation;
      this.texture = texture;
    }
  }

  /**
   * A card on screen: its centre in projection units, its rotation in degrees, the game card, and
   * the rank texture whose suit face drawCard picks.
   */
  public static class Card {
    public float x;
    public float y;
    public float rotation;
    public HeartsGame.Card card;
    public VertexData texture;

    public Card(float x, float y, float rotation, HeartsGame.Card card, VertexData texture) {
      this.x = x;
      this.y = y;
      this.rotation = rotation;
      this.card = card;
      this.texture = texture;
    }
  }
}
