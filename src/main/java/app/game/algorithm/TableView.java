package app.game.algorithm;

import android.app.Activity;
import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelix.bhearts.R;

import app.util.BufferUtil;
import app.graphics.gl.Colors;
import cards.hearts.ai.HeartsGame;

import java.util.Collections;
import java.util.List;

/**
 * UI related methods
 */
public class TableView {
    public GameController session;
    public GLSurfaceView surfaceView;
    public HeartsRenderer renderer;
    public TouchController touchController;
    public Activity activity;
    public FrameLayout frameLayout;

    // handler for the UI thread
    public Handler mainHandler;

    // this seat's player index in the current game session
    public int seat = -1;

    // set to false to block player input
    public boolean inputEnabled = false;

    // true while the activity is resumed; gates message handling and the disconnect check
    public boolean running = false;

    // no. of consecutive checks that found the game stalled
    public int stallCount = 0;

    // constructor
    public TableView(GameController ctrl, Activity activity, int seat) {
        session = ctrl;
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
        this.seat = seat;
        frameLayout = activity.findViewById(R.id.gameFrameLayout);
        surfaceView = new GLSurfaceView(activity);
        // The GLES version has to be set before setRenderer; GLSurfaceView throws if it is set
        // afterwards.
        surfaceView.setEGLContextClientVersion(2);
        renderer = new HeartsRenderer(activity, this, this.seat);
        surfaceView.setRenderer(renderer);
        // Keeps the GL context, and so its loaded textures, across onPause where the device allows
        // it.
        surfaceView.setPreserveEGLContextOnPause(true);
        // Clears any earlier table surface so only this GLSurfaceView renders in the frame.
        frameLayout.removeAllViews();
        frameLayout.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The listener sits on the surface, so touch coordinates are relative to the surface's own
        // width and height.
        touchController = new TouchController();
        surfaceView.setOnTouchListener(touchController);
    }

    // converts card list from renderer to card array
    public static HeartsGame.Card[] toCardArray(List<HeartsRenderer.HandCard> card) {
        // Returns null, not an empty array, for a null or empty list; the card order of the list
        // is kept.
        if (card == null || card.isEmpty())
            return null;
        else {
            int n = card.size();
            HeartsGame.Card[] x = new HeartsGame.Card[n];
            for (int i = 0; i < n; i++) {
                x[i] = card.get(i).card;
            }
            return x;
        }
    }

    // remove played card from hand, place on table and rearrange opponent's hand
    public void playCard(final int who, final HeartsGame.Card card) {
        // Renderer state is changed only on the GL thread via queueEvent, so this runs after the
        // current frame, not at once; who and card are captured as finals.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {

                // record animation start time
                renderer.animStartTime = System.currentTimeMillis();

                // map player index to table seat; 0 = bottom seat
                int seat = (who + 4 - renderer.seatIndex) % 4;
                // Adding 4 keeps the dividend non-negative, because Java's % takes the sign of the
                // dividend. Example: local seat 3 and who 1 give (1 + 4 - 3) % 4 = 2, the top
                // seat. This holds while who and renderer.seatIndex are in 0..3. n is the hand size
                // before removal; size below is n - 1.
                int n = renderer.seatHands.get(seat).size();

                // For the local player seat is 0, so seatHands.get(seat) and seatHands.get(0) are
                // the same pile. The local card is found by matching; opponents hold face-down
                // placeholders, so their first card is taken.
                if (who == renderer.seatIndex) { // if this player is local user
                    // find selected card
                    List<HeartsRenderer.HandCard> cardList = renderer.seatHands.get(0);
                    int cardIndex = -1;
                    if (cardList != null) {
                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).card.matches(card)) {
                                cardIndex = i;
                                break;
                            }
                        }
                    }
                    // store position and orientation of user's selected card
                    renderer.trickTarget = new float[]{
                            renderer.seatHands.get(seat).get(cardIndex).posX,
                            renderer.seatHands.get(seat).get(cardIndex).posY,
                            renderer.seatHands.get(seat).get(cardIndex).angle
                    };
                    // remove user's selected card from hand
                    renderer.seatHands.get(0).remove(cardIndex);
                } else { // opponent plays from the first face-down card
                    // store position and orientation of first card
                    renderer.trickTarget = new float[]{
                            renderer.seatHands.get(seat).get(0).posX,
                            renderer.seatHands.get(seat).get(0).posY,
                            renderer.seatHands.get(seat).get(0).angle
                    };
                    // remove the card from this player's hand
                    renderer.seatHands.get(seat).remove(0);
                }
                // add played card and associated seat to lists
                renderer.trickCards.add(new HeartsRenderer.HandCard(renderer.trickTarget[0],
                        renderer.trickTarget[1], renderer.trickTarget[2], card, renderer.textureFor(card)));
                // trickCards and trickSeats are parallel lists; an add to one needs the matching
                // add to the other at the same index.
                renderer.trickSeats.add(who);

                // store initial and target positions and orientations of remaining cards
                renderer.startPositions.get(seat).clear();
                // Current poses of the remaining cards, in pile order, so they pair index by index
                // with endPositions. A non-empty startPositions is what the disconnect check
                // treats as cards still moving.
                for (HeartsRenderer.HandCard rc : renderer.seatHands.get(seat)) {
                    renderer.startPositions.get(seat).add(new float[]{rc.posX, rc.posY, rc.angle});
                }
                renderer.endPositions.get(seat).clear();
                int size = n - 1;
                // These layouts must match refreshTable's formulas for the same seat, or cards
                // jump when the table is rebuilt. A hand that fits end to end (size < spread /
                // cardWidth) is a straight row; otherwise BufferUtil spreads it over spread -
                // cardWidth so the cards overlap and the outer edges stay inside the spread.
                switch (seat) {
                    case 0:
                        // The screen spans -1..1 horizontally, so the usable width is 2 minus a
                        // margin on each side; margin 0.1 gives 1.8.
                        float cardSpread = 2 * (1 - renderer.margin);
                        if (size < cardSpread / renderer.cardWidth) {
                            for (int i = 0; i < size; i++) {
                                // Centred row: (1 - size) / 2f shifts index 0 half the row to the
                                // left. Example: cardWidth 0.2 and size 4 give offsets -1.5, -0.5,
                                // 0.5, 1.5, so x = -0.3, -0.1, 0.1, 0.3. The 2f keeps the half
                                // step; integer division would give -1 and push even-sized rows
                                // off centre.
                                float x = renderer.cardWidth * (i + (1 - size) / 2f);
                                // The bottom edge is y = -aspect; the card centre sits rowInset
                                // plus half a card height above it.
                                float y = -renderer.aspectRatio + renderer.rowInset + renderer.cardHeight / 2f;
                                renderer.endPositions.get(0).add(new float[]{x, y, 0f});
                            }
                        } else {
                            // shorten the hand area so the cards overlap
                            float subtileSize = cardSpread - renderer.cardWidth;
                            for (int i = 0; i < size; i++) {
                                float x = BufferUtil.interpolate(i, size - 1, subtileSize,
                                        -subtileSize / 2f);
                                float y = -renderer.aspectRatio + renderer.rowInset + renderer.cardHeight / 2f;
                                renderer.endPositions.get(0).add(new float[]{x, y, 0f});
                            }
                        }
                        break;
                    case 1:
                        // Side seats stack cards along the seat area's height and turn them -90
                        // degrees; here y falls as i rises, the mirror of seat 3.
                        cardSpread = renderer.centerRect[3] - renderer.centerRect[1];
                        if (size < cardSpread / renderer.cardWidth) {
                            for (int i = 0; i < size; i++) {
                                float x = renderer.boardBounds[0] - renderer.margin -
                                        renderer.cardHeight / 2f;
                                float y = renderer.tableCenter[1] - renderer.cardWidth * (i + (1 - size) / 2f);
                                renderer.endPositions.get(1).add(new float[]{x, y, -90f});
                            }
                        } else {
                            // shorten the hand area
                            float subtileSize = renderer.centerRect[3] - renderer.centerRect[1] -
                                    renderer.cardWidth;
                            for (int i = 0; i < size; i++) {
                                float x = renderer.boardBounds[0] - renderer.margin -
                                        renderer.cardHeight / 2f;
                                float y = renderer.tableCenter[1] + BufferUtil.spreadDown(i,
                                        size - 1, subtileSize, subtileSize / 2f);
                                renderer.endPositions.get(1).add(new float[]{x, y, -90f});
                            }
                        }
                        break;
                    case 2:
                        // Top seat: x is negated, so the row runs right to left, opposite to the
                        // local hand.
                        cardSpread = renderer.centerRect[2] - renderer.centerRect[0];
                        if (size < cardSpread / renderer.cardWidth) {
                            for (int i = 0; i < size; i++) {
                                float x = -renderer.cardWidth * (i + (1 - size) / 2f);
                                float y = renderer.boardBounds[3] + renderer.margin +
                                        renderer.cardHeight / 2f;
                                renderer.endPositions.get(2).add(new float[]{x, y, 0f});
                            }
                        } else {
                            // shorten the hand area
                            float subtileSize = renderer.centerRect[2] - renderer.centerRect[0] -
                                    renderer.cardWidth;
                            for (int i = 0; i < size; i++) {
                                float x = BufferUtil.spreadDown(i,
                                        size - 1, subtileSize, subtileSize / 2f);
                                float y = renderer.boardBounds[3] + renderer.margin +
                                        renderer.cardHeight / 2f;
                                renderer.endPositions.get(2).add(new float[]{x, y, 0f});
                            }
                        }
                        break;
                    case 3:
                        // Right seat: turned 90 degrees, with y rising as i rises.
                        cardSpread = renderer.centerRect[3] - renderer.centerRect[1];
                        if (size < cardSpread / renderer.cardWidth) {
                            for (int i = 0; i < size; i++) {
                                float x = renderer.boardBounds[2] + renderer.margin +
                                        renderer.cardHeight / 2f;
                                float y = renderer.tableCenter[1] + renderer.cardWidth * (i + (1 - size) / 2f);
                                renderer.endPositions.get(3).add(new float[]{x, y, 90f});
                            }
                        } else {
                            // shorten the hand area
                            float subtileSize = renderer.centerRect[3] - renderer.centerRect[1] -
                                    renderer.cardWidth;
                            for (int i = 0; i < size; i++) {
                                float x = renderer.boardBounds[2] + renderer.margin +
                                        renderer.cardHeight / 2f;
                                float y = renderer.tableCenter[1] + BufferUtil.interpolate(i,
                                        size - 1, subtileSize, -subtileSize / 2f);
                                renderer.endPositions.get(3).add(new float[]{x, y, 90f});
                            }
                        }
                        break;
                }
            }
        });
    }

    // checks every 0.8s whether the game has stalled and, after repeated checks, offers to let
    // the CPU substitute for a disconnected player
    public void scheduleDisconnectCheck() {
        // Every check clears session.started, including each rescheduled one.
        session.started = false;
        // Animation state lives on the GL thread, so it is sampled there; the result is acted on
        // from the main thread 800 ms later.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                boolean idle = false;
                // Counts as idle only while running is set and the renderer is ready;
                // otherwise the stall count is reset and the check repeats.
                if (running && renderer.surfaceReady) {
                    // no card is moving
                    idle = true;
                    for (int r = 0; r < 4; r++) {
                        if (!renderer.startPositions.get(r).isEmpty()) {
                            idle = false;
                            break;
                        }
                    }
                    // Idle also needs no trick animation, no played card in flight (trickTarget null)
                    // and no pending deal targets.
                    if (idle)
                        idle = (!renderer.trickAnimating && renderer.trickTarget == null
                                && renderer.currentPositions == null); // animation finished
                }
                if (idle) {
                    // Runs on the main thread because it may build a dialog.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A finished game ends the loop, since nothing is rescheduled. In the
                            // condition below && binds tighter than ||: modes 1 and 2 always count
                            // as stalled, mode 3 only when not paused, and mode 4 only when no
                            // move is in progress and the game's current player differs from the
                            // session's.
                            if (HeartsGame.isGameOver())
                                renderer.spinning = false;
                            else if (running && (session.mode == 1 || session.mode == 2
                                    || session.mode == 3 && !session.paused
                                    || session.mode == 4 && !session.moveInProgress
                                    && HeartsGame.currentPlayer != session.localSeat)) {
                                // Pre-increment, so the dialog appears on the third stalled check
                                // in a row, about 2.4 s (3 x 800 ms) plus GL queue delays. Any
                                // check that is not stalled sets it back to 0.
                                if (++stallCount > 2) {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                                    LayoutInflater inflater = activity.getLayoutInflater();
                                    View alertView = inflater.inflate(R.layout.dialog_disconnection_message, null);
                                    // All sizes scale with the screen width in pixels. Example:
                                    // width 1080 gives pad 36, maxWidth 810, button text 54 px,
                                    // extraWidth 162, title 64.8 px and message 48.6 px.
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    int width = metrics.widthPixels;
                                    int pad = width / 30;
                                    int maxWidth = (int) (0.75f * width);
                                    float fontSize = 0.05f * width;
                                    int extraWidth = (int) (width * 0.15f);

                                    // set title text layout details
                                    TextView titleText = alertView.findViewById(R.id.titleTextView);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                            titleText.getLayoutParams();
                                    params.setMargins(pad, pad, pad, pad);
                                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06f * width);
                                    titleText.setLayoutParams(params);

                                    // set info text layout details
                                    TextView infoText = alertView.findViewById(R.id.messageTextView);
                                    LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams)
                                            infoText.getLayoutParams();
                                    infoParams.setMargins(pad, pad, pad, pad);
                                    infoText.setText("\u200e" + session.playerNames[0]
                                            + " disconnected!\n\nDo you want CPU to substitute for \u200e"
                                            + session.playerNames[0] + " and continue the game?");
                                    infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.045f * width);
                                    infoText.setLayoutParams(infoParams);
                                    // measure(0, 0) passes UNSPECIFIED specs and so yields the
                                    // text's natural width, which is capped at 75% of the screen
                                    // below.
                                    infoText.measure(0, 0); // fit 'infoText' to contents

                                    if (pad * 2 + infoText.getMeasuredWidth() > maxWidth)
                                        infoText.setWidth(maxWidth);

                                    Button cancelButton = alertView.findViewById(R.id.cancelButton);
                                    LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams)
                                            cancelButton.getLayoutParams();
                                    cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                    cancelButton.setTextColor(0xff009688);
                                    cancelButton.setLayoutParams(cp);
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel leaves input blocked and the spinner hidden;
                                            // the check loop stays stopped because showing the
                                            // dialog returned without rescheduling.
                                            inputEnabled = false;
                                            renderer.spinning = false;
                                            alertDialog.dismiss();
                                        }
                                    });

                                    Button OKButton = alertView.findViewById(R.id.OKButton);
                                    LinearLayout.LayoutParams op = (LinearLayout.LayoutParams)
                                            OKButton.getLayoutParams();
                                    OKButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                    OKButton.setTextColor(0xff009688);
                                    OKButton.setLayoutParams(op);
                                    OKButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                            // The dialog is dismissed first, then
                                            // ContinueOfflineTask goes to the session handler; this
                                            // check loop is not restarted here either.
                                            session.handler.post(new ContinueOfflineTask(session));
                                        }
                                    });

                                    // Not cancelable, so back or outside taps cannot close it
                                    // without a choice and leave the loop stopped.
                                    alertDialog.setCancelable(false);
                                    alertView.measure(0, 0); // fit 'alertView' to contents
                                    alertDialog.setView(alertView);
                                    // Shown only while session.enabled; the window is sized either
                                    // way.
                                    if (session.enabled)
                                        alertDialog.show();

                                    // manually set final size of alertDialog
                                    WindowManager.LayoutParams wm = new WindowManager.LayoutParams();
                                    // Copies the current attributes so that only the width
                                    // changes: content width plus 15% of the screen. Example: 700
                                    // px of content on a 1080 px screen gives 862 px.
                                    wm.copyFrom(alertDialog.getWindow().getAttributes());
                                    wm.width = alertView.getMeasuredWidth() + extraWidth;
                                    alertDialog.getWindow().setAttributes(wm);
                                    // Returning here ends the polling loop until
                                    // scheduleDisconnectCheck is called again.
                                    return;
                                }
                                scheduleDisconnectCheck();
                            } else {
                                // Stall condition not met: the run of stalled checks starts over.
                                stallCount = 0;
                                scheduleDisconnectCheck();
                            }
                        }
                    }, 800L);
                } else
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cards still animating count as activity, so the stall count starts
                            // over.
                            stallCount = 0;
                            scheduleDisconnectCheck();
                        }
                    }, 800L);
            }
        });
    }

    // shows the cards received in the pass: the three passed cards move between the seats and
    // the received cards appear in the pass area
    public void showPassResult(final int toSeat, final HeartsGame.Card[] received) {
        // Preconditions: passingCards holds exactly the three local cards being passed, and received
        // has at least three entries. The relative seat of toSeat picks the pile that receives the
        // local cards; the cards each opponent passes move one pile on, and the received local
        // cards take the place of the incoming ones.
        surfaceView.queueEvent(new PassCardsTask(this, toSeat, received));
    }

    // enable/disable player input; the spinner shows while input is disabled
    public void setInputEnabled(boolean enable) {
        // Called from both the main and the GL thread; the spinner shows exactly while input is
        // blocked.
        inputEnabled = enable;
        renderer.spinning = !enable;
    }

    // change local player index
    public void setLocalSeat(final int seat) {
        // this.seat changes at once but renderer.seatIndex only when the GL queue runs, so tasks queued
        // before this call still see the old seat.
        this.seat = seat;
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.seatIndex = seat;
            }
        });
    }

    // rebuild all hands on the table from the game state
    public void refreshTable() {
        // passDirection 3 goes straight to play; any other value starts with the pass phase.
        if (session.passDirection != 3)
            touchController.phase = TouchController.PHASE_PASS;
        else
            touchController.phase = TouchController.PHASE_PLAY;

        // copy arrays for OpenGL thread
        final int[][] handCounts = new int[4][4];
        // Snapshot of HeartsGame's static hands, taken on the calling thread so the GL thread lays
        // out one consistent state even if the game moves on. Each inner array is sized to its
        // hand count, so only the first handCounts[i][j] cards are copied.
        final HeartsGame.Card[][][] cards = new HeartsGame.Card[4][4][];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                handCounts[i][j] = HeartsGame.handCounts[i][j];
                cards[i][j] = new HeartsGame.Card[handCounts[i][j]];
                for (int k = 0; k < handCounts[i][j]; k++)
                    cards[i][j][k] = HeartsGame.hands[i][j][k];
            }
        }
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // remove trick cards
                renderer.trickCards.clear();
                renderer.trickSeats.clear();
                renderer.createSeatViews();
                renderer.selectedCard = null;
                for (int r = 0; r < 4; r++) {
                    renderer.startPositions.get(r).clear();
                    renderer.endPositions.get(r).clear();
                }

                // local player's hand, face up at the bottom
                renderer.seatHands.get(0).clear();
                // Uses the same geometry as playCard's seat 0 case, so later animations start from
                // matching positions.
                int n = HeartsRenderer.rowTotal(handCounts, renderer.seatIndex);
                float cardSpread = 2 * (1 - renderer.margin);
                if (n < cardSpread / renderer.cardWidth) {
                    for (int i = 0; i < n; i++) {
                        float x = renderer.cardWidth * (i + (1 - n) / 2f);
                        float y = -renderer.aspectRatio + renderer.rowInset + renderer.cardHeight / 2f;
                        HeartsGame.Card card = renderer.pickCard(cards, handCounts, i);
                        renderer.seatHands.get(0).add(new HeartsRenderer.HandCard(x, y, 0f, card,
                                renderer.textureFor(card)));
                    }
                } else {
                    // shorten the hand area so the cards overlap
                    float subtileSize = cardSpread - renderer.cardWidth;
                    for (int i = 0; i < n; i++) {
                        float x = BufferUtil.interpolate(i, n - 1, subtileSize, -subtileSize / 2f);
                        float y = -renderer.aspectRatio + renderer.rowInset + renderer.cardHeight / 2f;
                        HeartsGame.Card card = renderer.pickCard(cards, handCounts, i);
                        renderer.seatHands.get(0).add(new HeartsRenderer.HandCard(x, y, 0f, card,
                                renderer.textureFor(card)));
                    }
                }

                // opponents' hands, face down
                renderer.seatHands.get(1).clear();
                // Opponent cards carry a fixed placeholder card value and the back sprite, so the
                // renderer holds no opponent card identities.
                n = HeartsRenderer.rowTotal(handCounts, (renderer.seatIndex + 1) % 4);
                cardSpread = renderer.centerRect[3] - renderer.centerRect[1];
                if (n < cardSpread / renderer.cardWidth) {
                    for (int i = 0; i < n; i++) {
                        float x = renderer.boardBounds[0] - renderer.margin - renderer.cardHeight / 2f;
                        float y = renderer.tableCenter[1] - renderer.cardWidth * (i + (1 - n) / 2f);
                        renderer.seatHands.get(1).add(new HeartsRenderer.HandCard(x, y, -90f,
                                new HeartsGame.Card(2, 0), renderer.jokerTexture));
                    }
                } else {
                    float subtileSize = renderer.centerRect[3] - renderer.centerRect[1] - renderer.cardWidth;
                    for (int i = 0; i < n; i++) {
                        float x = renderer.boardBounds[0] - renderer.margin - renderer.cardHeight / 2f;
                        float y = renderer.tableCenter[1] + BufferUtil.spreadDown(i, n - 1, subtileSize,
                                subtileSize / 2f);
                        renderer.seatHands.get(1).add(new HeartsRenderer.HandCard(x, y, -90f,
                                new HeartsGame.Card(2, 0), renderer.jokerTexture));
                    }
                }

                renderer.seatHands.get(2).clear();
                n = HeartsRenderer.rowTotal(handCounts, (renderer.seatIndex + 2) % 4);
                cardSpread = renderer.centerRect[2] - renderer.centerRect[0];
                if (n < cardSpread / renderer.cardWidth) {
                    for (int i = 0; i < n; i++) {
                        float x = -renderer.cardWidth * (i + (1 - n) / 2f);
                        float y = renderer.boardBounds[3] + renderer.margin + renderer.cardHeight / 2f;
                        renderer.seatHands.get(2).add(new HeartsRenderer.HandCard(x, y, 0f,
                                new HeartsGame.Card(2, 0), renderer.jokerTexture));
                    }
                } else {
                    float subtileSize = renderer.centerRect[2] - renderer.centerRect[0] - renderer.cardWidth;
                    for (int i = 0; i < n; i++) {
                        float x = BufferUtil.spreadDown(i, n - 1, subtileSize, subtileSize / 2f);
                        float y = renderer.boardBounds[3] + renderer.margin + renderer.cardHeight / 2f;
                        renderer.seatHands.get(2).add(new HeartsRenderer.HandCard(x, y, 0f,
                                new HeartsGame.Card(2, 0), renderer.jokerTexture));
                    }
                }

                renderer.seatHands.get(3).clear();
                n = HeartsRenderer.rowTotal(handCounts, (renderer.seatIndex + 3) % 4);
                cardSpread = renderer.centerRect[3] - renderer.centerRect[1];
                if (n < cardSpread / renderer.cardWidth) {
                    for (int i = 0; i < n; i++) {
                        float x = renderer.boardBounds[2] + renderer.margin + renderer.cardHeight / 2f;
                        float y = renderer.tableCenter[1] + renderer.cardWidth * (i + (1 - n) / 2f);
                        renderer.seatHands.get(3).add(new HeartsRenderer.HandCard(x, y, 90f,
                                new HeartsGame.Card(2, 0), renderer.jokerTexture));
                    }
                } else {
                    float subtileSize = renderer.centerRect[3] - renderer.centerRect[1] - renderer.cardWidth;
                    for (int i = 0; i < n; i++) {
                        float x = renderer.boardBounds[2] + renderer.margin + renderer.cardHeight / 2f;
                        float y = renderer.tableCenter[1] + BufferUtil.interpolate(i, n - 1, subtileSize,
                                -subtileSize / 2f);
                        renderer.seatHands.get(3).add(new HeartsRenderer.HandCard(x, y, 90f,
                                new HeartsGame.Card(2, 0), renderer.jokerTexture));
                    }
                }

                // In the pass phase the local player acts first; otherwise TurnCheckTask is posted
                // only when awaitsHost() is false. setInputEnabled runs on the GL thread here.
                renderer.buildPassArrow(session.passDirection);
                if (session.passDirection != 3)
                    setInputEnabled(true);
                else if (!session.awaitsHost())
                    session.handler.post(new TurnCheckTask(session));
            }
        });
    }

    // OnTouchListener for the table
    public class TouchController implements View.OnTouchListener {
        /**
         * PHASE_START matches neither branch in onTouch, so touches are ignored until refreshTable
         * sets a phase.
         */
        static final int PHASE_START = -1;
        static final int PHASE_PASS = 0;
        static final int PHASE_PLAY = 1;

        static final int NONE_SELECTED = 0;
        static final int ONE_SELECTED = 1;

        public int phase = PHASE_START;
        public int pointerId = -1;
        public int tapped = NONE_SELECTED;

        /**
         * Kept so a dragged card holds its grab point under the finger instead of jumping to
         * centre on it.
         */
        public float[] touch = new float[2]; // offset of touch point from the touched card
        public boolean continuePending = false;
        public boolean trickComplete = false;
        public boolean canSwap = false;
        public boolean passReceived = false;

        // move card with the touch point and flag whether it is held above the table
        public final void dragCard(HeartsRenderer.HandCard c, float x, float y) {
            // The table is highlighted only while a card is held above boardBounds[1]; a
            // pass-selection card in the pass phase never highlights it. && binds tighter than ||.
            c.posX = x - touch[0];
            c.posY = y - touch[1];
            if (phase == PHASE_PASS && renderer.passingCards.contains(c)
                    || !(c.posY > renderer.boardBounds[1]))
                renderer.feltVisible = false;
            else
                renderer.feltVisible = true;
        }

        // move the pass selection back to its place and rearrange the hand
        public void resetHand() {
            renderer.feltVisible = false;
            // currentPositions is replaced only for a non-empty selection; each entry is the x, y and
            // rotation that selection card returns to.
            if (!renderer.passingCards.isEmpty()) {
                renderer.currentPositions = new float[renderer.passingCards.size()][3];
            }
            for (int i = 0; i < renderer.passingCards.size(); i++) {
                renderer.currentPositions[i] = new float[]{renderer.passingCards.get(i).posX,
                        renderer.passingCards.get(i).posY, renderer.passingCards.get(i).angle};
            }
            renderer.sortAndLayoutHand();
        }

        // touch handling while cards are passed
        final void passTouch(int action, float x, float y) {
            // Every press starts with a fresh grab offset; while received cards are waiting, a
            // press does nothing more.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                touch = new float[2];
                tapped = NONE_SELECTED;
                if (passReceived)
                    return;
                HeartsRenderer.HandCard c1 = renderer.cardAt(x, y);
                if (canSwap) {
                    // The pass button is highlighted only when pressed with no card under the
                    // finger, so a card over the button takes precedence.
                    if (renderer.isPassButtonHit(x, y) && c1 == null)
                        renderer.highlightColor = cards.hearts.ai.Colors.GRAY_LIGHT;
                    else
                        renderer.highlightColor = Colors.white;
                }
                // A press on empty table puts lifted cards back.
                if (c1 == null)
                    resetHand();
                else { // selected
                    tapped = ONE_SELECTED;
                    touch[0] = x - c1.posX;
                    touch[1] = y - c1.posY;
                    // Cards already in the pass selection are grabbed directly; hand cards go
                    // through fanOutHand.
                    if (renderer.passingCards.contains(c1))
                        renderer.selectedCard = c1;
                    else
                        renderer.fanOutHand(c1);
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                tapped = NONE_SELECTED;
                // Lifting any finger takes the received cards; input is blocked first so no later
                // touch runs before ClientStartPlayTask.
                if (passReceived) {
                    // take the received cards into the hand and start playing
                    setInputEnabled(false);
                    passReceived = false;
                    phase = PHASE_PLAY;
                    renderer.seatHands.get(0).addAll(renderer.passingCards);
                    Collections.sort(renderer.seatHands.get(0), HeartsRenderer.rankComparator);
                    renderer.passingCards.clear();
                    renderer.layoutHands();
                    session.handler.post(new ClientStartPlayTask(session));
                    return;
                }
                if (canSwap) {
                    // A release on the button with no card under it submits the pass; canSwap is
                    // cleared so the pass can't be submitted twice, and PassCardsTask runs on the
                    // GL thread after this event.
                    if (renderer.isPassButtonHit(x, y) && renderer.cardAt(x, y) == null) {
                        setInputEnabled(false);
                        canSwap = false;
                        surfaceView.queueEvent(new PassCardsTask(TableView.this));
                        return;
                    }
                    renderer.highlightColor = Colors.white;
                }
                HeartsRenderer.HandCard c = renderer.selectedCard;
                if (c == null)
                    resetHand();
                else {
                    // Drop decisions use the card's centre (finger minus grab offset), not the
                    // finger itself.
                    float cardY = y - touch[1];
                    if (renderer.passingCards.contains(c)) {
                        renderer.selectedCard = null;
                        // Selection cards dropped below boardBounds[1] go to moveCard with true,
                        // and hand cards dropped above it go to moveCard with false; anything else
                        // is put back.
                        if (cardY < renderer.boardBounds[1])
                            renderer.moveCard(c, null, true);
                        else
                            resetHand();
                    } else {
                        if (cardY > renderer.boardBounds[1])
                            renderer.moveCard(c, null, false);
                        else
                            renderer.fanOutHand(c);
                    }
                }
            }
            // A drag that began on empty table picks up the first card the finger slides onto.
            if (action == MotionEvent.ACTION_MOVE && !passReceived) {
                if (canSwap) {
                    if (renderer.isPassButtonHit(x, y) && renderer.cardAt(x, y) == null)
                        renderer.highlightColor = cards.hearts.ai.Colors.GRAY_LIGHT;
                    else
                        renderer.highlightColor = Colors.white;
                }
                if (tapped == NONE_SELECTED) {
                    HeartsRenderer.HandCard c = renderer.cardAt(x, y);
                    if (c != null) {
                        tapped = ONE_SELECTED;
                        touch[0] = x - c.posX;
                        touch[1] = y - c.posY;
                        if (renderer.passingCards.contains(c))
                            renderer.selectedCard = c;
                        else
                            renderer.fanOutHand(c);
                    }
                } else if (tapped == ONE_SELECTED) {
                    HeartsRenderer.HandCard c = renderer.selectedCard;
                    if (c != null)
                        dragCard(c, x, y);
                }
            }
        }

        // touch handling while cards are played
        final void playTouch(int action, float x, float y) {
            // Everything but a press is handled in this branch; presses are in the else below.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    tapped = NONE_SELECTED;
                    // A continue prompt is answered by lifting any finger, wherever it is.
                    if (continuePending) {
                        setInputEnabled(false);
                        touchController.continuePending = false;
                        surfaceView.queueEvent(new ContinueTask(TableView.this));
                        return;
                    }
                    // A complete trick was already being collected on the press, so the release is
                    // ignored.
                    if (trickComplete)
                        return;
                    HeartsRenderer.HandCard c = renderer.selectedCard;
                    if (c != null) {
                        // A card centre above boardBounds[1] means the card was dropped on the
                        // table and is played.
                        if (y - touch[1] > renderer.boardBounds[1]) {
                            // card dropped on the table: play it
                            setInputEnabled(false);
                            HeartsRenderer.HandCard played = renderer.selectedCard;
                            // selectedCard is cleared and input blocked before anything is sent,
                            // so no later event can play the same card again.
                            renderer.selectedCard = null;
                            session.canRender = false;
                            // The play is sent through the session first, then applied locally by
                            // ClientApplyMoveTask.
                            session.send(new GameMessage(6, session.localSeat, -1, null, null, null,
                                    null, null, null, HeartsGame.encodeCard(played.card)));
                            session.handler.post(new ClientApplyMoveTask(session, played));
                            return;
                        }
                        // Released below the line: the card goes back to the hand.
                        renderer.fanOutHand(c);
                        return;
                    }
                }
                if (action == MotionEvent.ACTION_MOVE && !continuePending && !trickComplete) {
                    if (tapped == NONE_SELECTED) {
                        // In play only hand cards can be picked up, never cards on the table.
                        HeartsRenderer.HandCard c = renderer.handCardAt(x, y);
                        if (c != null) {
                            tapped = ONE_SELECTED;
                            touch[0] = x - c.posX;
                            touch[1] = y - c.posY;
                            renderer.fanOutHand(c);
                        }
                    } else if (tapped == ONE_SELECTED) {
                        HeartsRenderer.HandCard c = renderer.selectedCard;
                        if (c != null)
                            dragCard(c, x, y);
                    }
                }
            } else {
                touch = new float[2];
                tapped = NONE_SELECTED;
                if (!continuePending) {
                    // A press anywhere on a complete trick collects it, with input blocked.
                    if (trickComplete) {
                        setInputEnabled(false);
                        renderer.startTrickAnimation(true);
                    } else {
                        HeartsRenderer.HandCard c = renderer.handCardAt(x, y);
                        // A press on empty space lays the hand back out.
                        if (c == null)
                            renderer.sortAndLayoutHand();
                        else {
                            tapped = ONE_SELECTED;
                            touch[0] = x - c.posX;
                            touch[1] = y - c.posY;
                            renderer.fanOutHand(c);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) { // v is surfaceView
            // A null event is not consumed.
            if (event == null) return false;

            int pointerIndex = event.getActionIndex();
            // Maps pixels to GL coordinates: x runs -1..1 from left to right, and y runs
            // -aspect..aspect with up positive. Example: on a 1080-wide surface, x = 810 gives 810
            // / 1080 * 2 - 1 = 0.5; a touch at the vertical middle gives y = 0.
            final float x = event.getX(pointerIndex) / surfaceView.getWidth() * 2f - 1f;
            final float y = -(event.getY(pointerIndex) / surfaceView.getHeight() * 2f - 1f)
                    * renderer.aspectRatio;

            // Only the first finger down is tracked; events from other pointers are consumed but
            // ignored. For ACTION_MOVE the action index is always 0, so moves count only while the
            // tracked finger is at pointer index 0.
            final int actionMask = event.getActionMasked();
            // identify primary touch point
            if (actionMask == MotionEvent.ACTION_DOWN)
                pointerId = event.getPointerId(event.getActionIndex());
            // disallow multiple touches
            if (event.getPointerId(event.getActionIndex()) != pointerId)
                return true;
            // handle the touch on the OpenGL thread
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // inputEnabled is read when the task runs, not when the touch arrives, so
                    // touches queued before input was blocked are dropped.
                    if (!inputEnabled) return;
                    if (phase == PHASE_PASS)
                        passTouch(actionMask, x, y);
                    else if (phase == PHASE_PLAY)
                        playTouch(actionMask, x, y);
                }
            });
            return true;
        }
    }
}
