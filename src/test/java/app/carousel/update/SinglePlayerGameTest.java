/*
 * Robolectric tests drive SinglePlayerGameActivity through whole turns, from the first deal to
 * game over, saved games and undo. start() builds the activity at a difficulty level and moves its
 * worker handler onto the main looper. From then on, pump() draws GL frames and idles that looper
 * until the game waits for a touch or shows a dialog. Touches are given in table coordinates and
 * turned into pixels of the GL view, and cards are passed or played by dragging them above the
 * board line. The HeartsGame engine is static, so tests read, and sometimes set, its deck, scores
 * and hands directly. They compare the engine with the renderer through sorted short card names.
 */
package app.carousel.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import cards.hearts.ai.HeartsGame;
import cards.hearts.ai.HeartsGame.Card;
import com.altelix.bhearts.R;
import com.altelix.bhearts.SinglePlayerGameActivity;
import com.altelix.bhearts.ThisApp;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import hearts.storage.StatisticsHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import robolectric.gl.ShadowGLSurfaceView;

/** The single-player game screen, driven frame by frame and by touches on its GL view. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
public class SinglePlayerGameTest {
    // Seat 0 holds no clubs, the queen of spades and seven hearts; seat 3, who passes to it first,
    // holds no clubs either.
    private static final String[] NO_CLUBS = {
            "2D 3D 4D 5D 6D QS 2H 3H 4H 5H 6H 7H 8H",
            "2C 3C 4C 5C 6C 7C 8C 7D 8D 9D 2S 3S 4S",
            "9C TC JC QC KC AC TD JD 5S 6S 7S 9H TH",
            "QD KD AD 8S 9S TS JS KS AS JH QH KH AH"};

    /**
     * Set in setUp. The four fields below are filled by start(), which leaveAndReturn calls twice,
     * so they follow the latest activity.
     */
    private ThisApp app;
    private SinglePlayerGameActivity activity;
    private GameController game;
    private GameView view;
    private HeartsRenderer r;

    @Before
    public void setUp() {
        app = (ThisApp) RuntimeEnvironment.getApplication();
        // A tall 1080 by 1920 screen. shortScreenNarrowsTheGameFrame sets its own size before
        // calling start().
        app.screenSize = new int[]{1080, 1920};
        // Engine fields are static and outlive a test, so this count is set again before every
        // test.
        HeartsGame.simulations = 5;
    }

    // The worker runs on the main looper here, so its steps run in order whenever the looper idles.
    private void start(int level) {
        Intent intent = new Intent(app, SinglePlayerGameActivity.class).putExtra("difficultyLevel", level);
        // setup() takes the activity through create, start and resume, so the game, view and
        // renderer exist by the next line.
        activity = Robolectric.buildActivity(SinglePlayerGameActivity.class, intent).setup().get();
        game = activity.game;
        view = game.view;
        r = view.renderer;
        // Swapped in after setup(), so only steps posted from here on run on the main looper,
        // where frame() idles them in order.
        game.workerHandler = new Handler(Looper.getMainLooper());
    }

    // Replaces the deal the game was built with; seat p takes the p-th string.
    private static void deal(String... seats) {
        // Seat p's i-th card goes to deck index p * 13 + i, so seat 2's fourth card lands at 29.
        for (int p = 0; p < 4; p++)
            for (int i = 0; i < 13; i++)
                HeartsGame.deck[p * 13 + i] = card(seats[p].split(" ")[i]);
        // The deck is fully written first, since dealHands is then called to build the hands from
        // it.
        HeartsGame.resetTrickState();
        HeartsGame.dealHands();
    }

    private static Card card(String s) {
        // The suit is the index in CDSH and the rank is the index in the rank string plus 2. So QS
        // becomes suit 2, rank 12, and TD becomes suit 1, rank 10.
        return new Card("CDSH".indexOf(s.charAt(1)), "23456789TJQKA".indexOf(s.charAt(0)) + 2);
    }

    // One GL frame; animationStart 0 lets every running animation end in it.
    private void frame() {
        r.animationStart = 0;
        ShadowGLSurfaceView.drawFrame(view.glView);
        // Runs what the frame posted, worker steps included, before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs frames until the game waits for the player or shows a dialog.
    private void pump() {
        for (int i = 0; i < 100; i++) {
            frame();
            // A showing dialog also ends the loop, since the game then waits on the dialog rather
            // than on a touch.
            if (dialog() != null || view.inputEnabled && !view.dialogOpen) {
                // One more frame draws the state just reached, such as a picked card moved into
                // its pass slot, before the caller reads positions.
                frame();
                return;
            }
        }
        throw new AssertionError("the game never waited for input");
    }

    private static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so only a showing one is returned.
        return d != null && d.isShowing() ? d : null;
    }

    // A touch at table coordinates: x across -1..1, y upwards -aspectRatio..aspectRatio.
    private void touch(int action, float x, float y) {
        // x = -1 maps to the left edge and 1 to the right edge. y = aspectRatio maps to the top
        // and -aspectRatio to the bottom, so (0, 0) is the view's centre.
        float px = (x + 1) / 2 * view.glView.getWidth();
        float py = (1 - y / r.aspectRatio) / 2 * view.glView.getHeight();
        long now = SystemClock.uptimeMillis();
        view.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, px, py, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A release at the press point with no move event is a tap; pump() then lets the game
        // react.
        touch(MotionEvent.ACTION_UP, x, y);
        pump();
    }

    // Presses the card's uncovered left strip and lets go dy higher.
    private void drag(HeartsRenderer.Card card, float dy) {
        float x = card.x - r.cardWidth / 2 + 0.01f;
        touch(MotionEvent.ACTION_DOWN, x, card.y);
        // No move events are sent; the press point and the release point decide what the drag
        // does.
        touch(MotionEvent.ACTION_UP, x, card.y + dy);
        pump();
    }

    // Drags a card above the board line: passes or plays it.
    private void pick(HeartsRenderer.Card card) {
        // The release lands at boardBounds[1] + 0.2 for any card. For example, a card at y -0.9
        // with the line at -0.5 gets dy 0.6 and is let go at -0.3.
        drag(card, r.boardBounds[1] - card.y + 0.2f);
    }

    private List<HeartsRenderer.Card> hand() {
        return r.hands.get(0);
    }

    private static String str(Card c) {
        // The inverse of card(): rank 12, suit 2 gives QS.
        return "" + "23456789TJQKA".charAt(c.rank - 2) + "CDSH".charAt(c.suit);
    }

    // Sorted short names ("QS") of engine or table cards
    private static List<String> names(List<?> cards) {
        List<String> names = new ArrayList<>();
        // Engine cards are named directly; table cards are named by the engine card they carry.
        for (Object c : cards)
            names.add(str(c instanceof Card ? (Card) c : ((HeartsRenderer.Card) c).card));
        // Natural order, so two lists compare equal however the hand or selection is ordered.
        names.sort(null);
        return names;
    }

    private static List<String> engineHand(int seat) {
        List<Card> cards = new ArrayList<>();
        // Each suit row is a fixed array, and only its first handCounts[seat][s] entries are cards
        // in the hand.
        for (int s = 0; s < 4; s++)
            cards.addAll(Arrays.asList(HeartsGame.hands[seat][s]).subList(0, HeartsGame.handCounts[seat][s]));
        return names(cards);
    }

    // Picks the three highest cards, presses the pass button and returns the cards received.
    private List<String> passThree() {
        // Each pick moves the last card out of the hand, so the next pass of the loop takes the
        // new last card.
        for (int i = 0; i < 3; i++)
            pick(hand().get(hand().size() - 1));
        tap(r.passButtonPos[0], r.passButtonPos[1]);
        // From here on, passSelection holds the cards received, not the ones sent.
        assertTrue(view.touchHandler.showingReceived);
        return names(r.passSelection);
    }

    // Collects full tricks until the player is asked for a card or the round dialog shows.
    private void untilAsked() {
        while (view.touchHandler.awaitingCollect)
            tap(0, 0);
    }

    private HeartsRenderer.Card playable() {
        // Follows hand order, so the first legal card as laid out is returned.
        for (HeartsRenderer.Card c : hand())
            if (HeartsRenderer.containsCard(r.playableCards, c.card))
                return c;
        throw new AssertionError("nothing to play");
    }

    private void playOutRound() {
        // Mode 0 is the passing stage; a round without a pass skips straight to play.
        if (view.touchHandler.mode == 0) {
            passThree();
            tap(0, 0);
        }
        // confirmMode is set once the round is over and its dialog is up, which ends the loop.
        for (untilAsked(); !view.touchHandler.confirmMode; untilAsked())
            pick(playable());
    }

    // {games, losses} of a level in the statistics
    private int[] stats(String level) {
        StatisticsHelper helper = new StatisticsHelper(app);
        // Only the first row for the level is read.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT NumberOfGames, NumberOfLosses FROM "
                + helper.statisticsTableName + " WHERE Level = ?", new String[]{level});
        c.moveToFirst();
        int[] counts = {c.getInt(0), c.getInt(1)};
        c.close();
        helper.close();
        return counts;
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void startLoadsTheCardsDealsAndAsksForThreeCardsToPassLeft() {
        start(1);
        pump();

        // On a tall screen the window takes the whole screen size.
        assertArrayEquals(new int[]{1080, 1920}, app.windowSize);
        assertNotNull(r.jokerTexture);
        assertNotNull(r.undoButton);
        assertTrue(r.cardHeight > 0);
        assertEquals(0, game.passDirection);
        for (int seat = 0; seat < 4; seat++)
            assertEquals(13, r.hands.get(seat).size());
        assertEquals(engineHand(0), names(hand()));
        assertEquals(0, view.touchHandler.mode);
        assertTrue(r.passing);
        assertNotNull(r.passHint);
        assertFalse(r.spinnerVisible);
        // The game is saved as soon as it is dealt.
        assertTrue(game.gameDatabase.hasSavedGame());
    }

    @Test
    public void shortScreenNarrowsTheGameFrame() {
        app.screenSize = new int[]{1080, 1200};
        start(1);

        // A 1200 pixel high screen gives a window 923 pixels wide, and the frame layout is set to
        // that same width.
        assertArrayEquals(new int[]{923, 1200}, app.windowSize);
        FrameLayout frame = activity.findViewById(R.id.gameFrameLayout);
        assertEquals(923, frame.getLayoutParams().width);
    }

    @Test
    public void passSendsThreeCardsLeftAndTakesThreeFromTheRight() {
        start(1);
        pump();
        HeartsRenderer.Card first = hand().get(0), second = hand().get(1), third = hand().get(2), fourth = hand().get(3);
        pick(first);
        pick(second);
        pick(third);
        assertTrue(view.touchHandler.passReady);
        // a fourth card takes the third one's place
        pick(fourth);
        // The fourth card replaced the third in its slot, so the order is first, second, fourth.
        assertEquals(Arrays.asList(first, second, fourth), r.passSelection);
        assertTrue(hand().contains(third));
        // a selected card dragged below the line goes back to the hand
        drag(second, -r.cardHeight);
        assertFalse(view.touchHandler.passReady);
        assertTrue(hand().contains(second));
        // With second gone, the selection is first and fourth, so third fills the last slot, index
        // 2.
        pick(third);
        // the selection is drawn into its slots while the game waits
        assertEquals(r.passSlots[2][0], third.x, 0.001f);
        assertEquals(r.passSlots[2][1], third.y, 0.001f);

        List<String> passed = names(r.passSelection);
        tap(r.passButtonPos[0], r.passButtonPos[1]);
        assertTrue(view.touchHandler.showingReceived);
        List<String> received = names(r.passSelection);

        // The engine's record of the pass matches the table: what seat 3 passed arrived, and what
        // seat 0 sent is recorded.
        assertEquals(names(Arrays.asList(HeartsGame.passedCards[3][0])), received);
        assertEquals(passed, names(Arrays.asList(HeartsGame.passedCards[0][1])));
        // The tap folds the received cards into the hand, starts play and empties the selection.
        tap(0, 0);
        assertEquals(1, view.touchHandler.mode);
        assertTrue(r.passSelection.isEmpty());
        assertEquals(13, hand().size());
        assertEquals(engineHand(0), names(hand()));
        assertTrue(names(hand()).containsAll(received));
    }

    @Test
    public void eachRoundPassesItsOwnWayAndEveryFourthRoundNotAtAll() {
        start(1);
        pump();
        passThree();
        // the next rounds pass to the right, then across
        for (int turn = 1; turn <= 2; turn++) {
            tap(0, 0);
            untilAsked();
            // Posting the turn task here brings on the next deal, as the direction check below
            // shows.
            game.workerHandler.post(new TurnAdvanceTask(game));
            pump();
            assertEquals(turn, game.passDirection);
            assertTrue(r.passing);
            List<String> received = passThree();
            // The seat whose passed cards arrive depends on the direction: the engine's entry for
            // seat 1 in the first loop, seat 2 in the second.
            assertEquals(names(Arrays.asList(HeartsGame.passedCards[turn == 1 ? 1 : 2][0])), received);
        }
        tap(0, 0);
        untilAsked();
        game.workerHandler.post(new TurnAdvanceTask(game));
        pump();
        untilAsked();

        // Direction 3 is the fourth round: there is no pass stage and no hint, and legal cards are
        // offered at once.
        assertEquals(3, game.passDirection);
        assertEquals(1, view.touchHandler.mode);
        assertFalse(r.passing);
        assertNull(r.passHint);
        assertNotNull(r.playableCards);
    }

    @Test
    public void firstTrickOffersOnlyLegalCardsAndATapCollectsIt() {
        start(1);
        deal(NO_CLUBS);
        pump();
        // Seat 0 has no clubs to pass, and seat 3 has none to give, so seat 0 is still void in
        // clubs.
        passThree();
        tap(0, 0);

        // void in clubs on the first trick: no hearts and no queen of spades
        assertEquals(names(HeartsGame.legalMoves(0)), names(r.playableCards));
        HeartsRenderer.Card heart = hand().get(hand().size() - 1);
        // The last card in the hand, a heart here, is refused: it stays in the hand and input
        // stays enabled.
        pick(heart);
        assertTrue(hand().contains(heart));
        assertTrue(view.inputEnabled);

        HeartsRenderer.Card diamond = playable();
        pick(diamond);
        // The other seats play until the trick is full and waiting to be collected.
        while (!view.touchHandler.awaitingCollect)
            pump();
        assertEquals(4, r.trickCards.size());
        assertTrue(r.trickCards.contains(diamond));
        assertEquals("2C", str(r.trickCards.get(0).card));
        int winner = HeartsGame.currentPlayer;
        // A diamond played on a club lead cannot take the trick, so another seat won it.
        assertNotEquals(0, winner);

        tap(0, 0);
        assertFalse(view.touchHandler.awaitingCollect);
        assertEquals(12, hand().size());
        // the winner leads the next trick, and the game waits for the player's card
        assertEquals(winner, (int) r.trickSeats.get(0));
        assertNotNull(r.playableCards);
    }

    @Test
    public void roundEndsWithTheRoundDialogAndBackDealsTheNextRound() {
        start(1);
        pump();
        playOutRound();

        for (HeartsRenderer.SeatView seat : r.seatViews)
            assertNotNull(seat.label.texture);
        assertTrue(r.dialogVisible);
        assertNotNull(r.roundDialog);
        int total = 0;
        for (int seat = 0; seat < 4; seat++)
            total += HeartsGame.totalScores[seat];
        // A round gives out 26 points. The total is 78 when one seat takes them all and each other
        // seat is charged 26.
        assertTrue(total == 26 || total == 78);

        // Back closes the round dialog and deals the next round, passing right; the totals carry
        // over unchanged.
        activity.onBackPressed();
        pump();
        assertFalse(r.dialogVisible);
        assertEquals(1, game.passDirection);
        assertEquals(0, view.touchHandler.mode);
        assertEquals(13, hand().size());
        assertEquals(total, HeartsGame.totalScores[0] + HeartsGame.totalScores[1]
                + HeartsGame.totalScores[2] + HeartsGame.totalScores[3]);
    }

    @Test
    public void roundDialogKeepsItsHeaderWhenAllPointsAreTakenEarly() {
        start(1);
        List<Runnable> gl = new ArrayList<>();
        // Queued GL events are stored instead of run, so the task sent to the renderer can be
        // inspected.
        view.glView = new GLSurfaceView(activity) {
            @Override
            public void queueEvent(Runnable event) {
                gl.add(event);
            }
        };
        // seat 1 has taken all 26 points with cards still in hand
        HeartsGame.roundScores = new int[]{0, 26, 0, 0};
        HeartsGame.totalScores = new int[]{10, 20, 30, 40};
        // One turn step; idle() on the next line runs it on the main looper.
        game.scheduleTurn(false);
        shadowOf(Looper.getMainLooper()).idle();

        // Every seat but seat 1 gains 26: 10 + 26 = 36, 30 + 26 = 56 and 40 + 26 = 66, while seat
        // 1 stays at 20.
        assertArrayEquals(new int[]{36, 20, 56, 66}, HeartsGame.totalScores);
        assertTrue(view.touchHandler.confirmMode);
        // The last queued event carries the round dialog, flagged with the points as played.
        RefreshTask dialog = (RefreshTask) gl.get(gl.size() - 1);
        assertTrue(dialog.showDialog);
        assertTrue(dialog.pointsPlayed);
    }

    @Test
    public void gameOverRecordsTheWinAndOkStartsANewGame() {
        start(1);
        pump();
        // The other seats stand at 99, so any point they take brings one to 100. Seat 0 can only
        // end the round lowest, so the round ends in a win for seat 0.
        HeartsGame.totalScores = new int[]{0, 99, 99, 99};
        playOutRound();
        // Closing the round dialog brings up the game over dialog.
        tap(0, 0);

        AlertDialog d = dialog();
        assertEquals("You win!", text(d, R.id.titleTextView));
        assertEquals("Easy", text(d, R.id.levelNumberTextView));
        assertEquals("1", text(d, R.id.totalWinsNumberTextView));
        assertEquals("1", text(d, R.id.totalGamesNumberTextView));
        assertEquals("100%", text(d, R.id.winRateNumberTextView));
        // One game and no losses, recorded under Easy, the name level 1 shows.
        assertArrayEquals(new int[]{1, 0}, stats("Easy"));
        assertFalse(game.gameDatabase.hasSavedGame());

        // OK clears the scores and deals a fresh game with a left pass, which is saved again.
        d.findViewById(R.id.OKButton).performClick();
        pump();
        assertNull(dialog());
        assertArrayEquals(new int[4], HeartsGame.totalScores);
        assertEquals(0, game.passDirection);
        assertEquals(0, view.touchHandler.mode);
        assertEquals(13, hand().size());
        assertTrue(game.gameDatabase.hasSavedGame());
    }

    @Test
    public void cancelOnTheWinDialogLeavesTheTableAndShowsTheAdOnce() {
        start(1);
        pump();
        HeartsGame.totalScores = new int[]{40, 100, 90, 60};
        // Seat 1 is already at 100. Idling the looper, with no frames drawn, runs the turn up to
        // the win dialog.
        game.workerHandler.post(new TurnAdvanceTask(game));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.adManager.isLoaded());

        dialog().findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
        assertFalse(r.spinnerVisible);
        // shown, and not loaded again
        assertFalse(game.adManager.isLoaded());
        assertEquals(100, HeartsGame.totalScores[1]);
        assertEquals(13, hand().size());
    }

    @Test
    public void harderLevelsAskForAReviewOnceAfterTheFirstGame() {
        start(2);
        // Level 2 opens the review flow's wrapper activity. A second call, with 3 as the last
        // argument, starts no activity.
        game.showAd(true, true, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), review.getComponent().getClassName());

        game.showAd(true, true, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Leaves a game with a pass made, then opens the screen again at the same level; returns the
    // hands and the cards the player was offered.
    private List<List<String>> leaveAndReturn() {
        start(1);
        pump();
        passThree();
        tap(0, 0);
        untilAsked();
        List<List<String>> left = new ArrayList<>();
        for (int seat = 0; seat < 4; seat++)
            left.add(engineHand(seat));
        // Index 4 holds the cards the player was offered when leaving.
        left.add(names(r.playableCards));
        // A new activity over the same static engine and stored game; its first pump stops at the
        // continue dialog.
        start(1);
        pump();
        assertNotNull(dialog());
        return left;
    }

    @Test
    public void continueRestoresTheSavedGame() {
        List<List<String>> left = leaveAndReturn();
        // The hands are restored before any dialog button is pressed.
        for (int seat = 0; seat < 4; seat++)
            assertEquals(left.get(seat), engineHand(seat));
        assertEquals(left.get(0), names(hand()));

        dialog().findViewById(R.id.continueButton).performClick();
        pump();
        assertEquals(1, view.touchHandler.mode);
        assertEquals(left.get(4), names(r.playableCards));
    }

    @Test
    public void resignCountsALossAndDealsANewGame() {
        leaveAndReturn();
        dialog().findViewById(R.id.resignAndNewGameButton).performClick();
        pump();

        // The resigned game counts as one game and one loss under Easy.
        assertArrayEquals(new int[]{1, 1}, stats("Easy"));
        assertEquals(0, view.touchHandler.mode);
        assertTrue(r.passing);
        assertEquals(13, hand().size());
        assertEquals(engineHand(0), names(hand()));
    }

    @Test
    public void undoTakesBackThePlayersLastCard() {
        start(1);
        pump();
        passThree();
        tap(0, 0);
        untilAsked();
        List<String> before = engineHand(0);
        HeartsRenderer.Card played = playable();
        // pick() pumps, so the other seats play on after the player's card.
        pick(played);
        assertFalse(hand().contains(played));

        // Undo returns the engine and the table to just before the player's card, with seat 0 to
        // play again.
        tap(r.undoButtonPos[0], r.undoButtonPos[1]);
        assertEquals(before, engineHand(0));
        assertEquals(before, names(hand()));
        assertEquals(0, HeartsGame.currentPlayer);
        assertTrue(HeartsRenderer.containsCard(r.playableCards, played.card));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start(1);
        activity.onBackPressed();
        assertEquals("Click BACK again to exit!", ShadowToast.getTextOfLatestToast());
        // This is past the two-second window, so the next press only shows the toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The third press comes within two seconds of the second and kills the process.
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // hands, scores and whose turn it is, as text
    private String state() {
        List<String> hands = new ArrayList<>();
        for (int seat = 0; seat < 4; seat++)
            hands.addAll(engineHand(seat));
        // Hands, both score arrays, pass direction, turn and trick size go into one string, so two
        // states compare in one assert.
        return hands + Arrays.toString(HeartsGame.roundScores) + Arrays.toString(HeartsGame.totalScores)
                + " turn " + game.passDirection + " player " + HeartsGame.currentPlayer + " trick " + HeartsGame.trickSize;
    }

    @Test
    public void savedLogRestoresTheGameAndUndoReplaysItWithoutThePlayersLastMove() {
        start(2);
        deal(NO_CLUBS);
        HeartsGame.totalScores = new int[]{5, 10, 15, 20};
        game.passDirection = 0;
        // The first record is flagged true with no seat or card, and goes in before the pass.
        game.recordMove(true, -1, -1, -1);
        // Run directly on the test thread: seat 0 passes three of its hearts.
        new PassTask(game, new Card[]{card("6H"), card("7H"), card("8H")}).run();
        // six plays, each seat's lowest legal card, logged as the game logs them
        String beforeLastOwnMove = null;
        for (int n = 0; n < 6; n++) {
            // Seat 0 plays on the first trick, which falls within these six plays, so the snapshot
            // is always taken.
            int seat = HeartsGame.currentPlayer;
            // Overwritten at each of seat 0's turns, so it ends as the state before seat 0's last
            // move.
            if (seat == 0)
                beforeLastOwnMove = state();
            Card played = HeartsGame.legalMoves(seat).get(0);
            HeartsGame.play(played);
            game.recordMove(false, seat, 2, HeartsGame.encodeCard(played));
        }
        String saved = state();

        // Clears the engine and the direction, so only the saved log can bring them back.
        HeartsGame.newGame();
        game.passDirection = -1;
        game.gameDatabase.restoreGame(game, view);
        assertEquals(saved, state());
        assertEquals(1, view.touchHandler.mode);

        // Undo replays the log without seat 0's last move and drops the moves after it as well.
        game.gameDatabase.undoLastMove(game, view);
        assertEquals(beforeLastOwnMove, state());
    }
}
