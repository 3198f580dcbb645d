/*
 * Runs MultiplayerGameActivity as host or as client against a peer scripted on the test thread.
 * connect() joins the two sides with piped object streams. A daemon thread copies every message
 * the app writes into inbox, and send() writes the peer's messages. Tests advance with until(),
 * drawing frames until a condition holds. Inside those loops they answer the app's state by
 * tapping to collect tricks, dragging legal cards or sending the peer's plays. Messages are
 * matched by type number. The engine is static and shared, so the peer picks its cards by reading
 * it.
 */
package app.game.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import app.bluetooth.game.ConnectionHolder;
import cards.hearts.ai.HeartsGame;
import cards.hearts.ai.HeartsGame.Card;
import com.altelix.bhearts.MultiplayerGameActivity;
import com.altelix.bhearts.R;
import com.altelix.bhearts.ThisApp;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import robolectric.gl.ShadowGLSurfaceView;

/**
 * The networked game through MultiplayerGameActivity: a real host or a real client, with a scripted
 * peer on the other end of piped connection streams. The engine is static, so the peer only reads
 * it. Frames are drawn as if each came a second after the last, so animations end at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
public class NetworkGameTest {
    private final ThisApp app = (ThisApp) RuntimeEnvironment.getApplication();
    /**
     * Handler threads made for the connection, quit in tearDown.
     */
    private final List<HandlerThread> threads = new ArrayList<>();
    /**
     * Filled by the reader thread from connect(); read by await() and the play loops.
     */
    private final LinkedBlockingQueue<GameMessage> inbox = new LinkedBlockingQueue<>();
    private ObjectOutputStream peerOut;
    private ActivityController<MultiplayerGameActivity> controller;
    private MultiplayerGameActivity activity;
    private GLSurfaceView view;
    private HeartsRenderer renderer;
    /**
     * Plays the peer has sent so far. Added to the plays seen in inbox, it tells peerPlays whether
     * the app has caught up.
     */
    private int peerSent;

    /** Connects the app and the peer; the app gets the ConnectionHolder, the peer its streams. */
    private ConnectionHolder connect(String remoteName) throws Exception {
        // Each pipe buffers 1 << 16 = 65536 bytes.
        PipedInputStream appIn = new PipedInputStream(1 << 16), peerIn = new PipedInputStream(1 << 16);
        PipedOutputStream appPipe = new PipedOutputStream(peerIn), peerPipe = new PipedOutputStream(appIn);
        ObjectOutputStream appOut = new ObjectOutputStream(appPipe);
        peerOut = new ObjectOutputStream(peerPipe);
        // ObjectOutputStream writes a header when built, and the ObjectInputStream constructor
        // blocks until it reads one. Both outputs are built and flushed before either input, so
        // neither constructor waits forever.
        appOut.flush();
        peerOut.flush();
        ObjectInputStream appObjIn = new ObjectInputStream(appIn);
        ObjectInputStream peerObjIn = new ObjectInputStream(peerIn);
        // Reads until the stream fails, which happens when the app closes its end or tearDown
        // closes the pipes.
        Thread reader = new Thread(() -> {
            try {
                while (true) inbox.add((GameMessage) peerObjIn.readObject());
            } catch (Exception end) {
                // the app closed its end
            }
        });
        // A daemon thread, so a reader still blocked cannot keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // The app side gets its input and output streams and two fresh handler threads.
        return new ConnectionHolder(null, remoteName, looper("R"), looper("W"), appObjIn, appOut);
    }

    private Handler looper(String name) {
        HandlerThread t = new HandlerThread(name);
        t.start();
        threads.add(t);
        return new Handler(t.getLooper());
    }

    private void start(boolean host) {
        app.screenSize = new int[]{1080, 1920};
        // The stored user name is the one the roster shows for the local player, Ann.
        app.getSharedPreferences("sharedPreferences_name", 0).edit().putString("sharedPreferences_name_username", "Ann").commit();
        HeartsGame.simulations = 1;
        controller = Robolectric.buildActivity(MultiplayerGameActivity.class,
                new Intent().putExtra("isThisTheGroupOwner", host)).setup();
        activity = controller.get();
        view = host ? activity.hostGame.view.glView : activity.joinGame.table.surfaceView;
        renderer = host ? activity.hostGame.view.renderer : activity.joinGame.table.renderer;
        // A zero-sized view would turn every touch into pixel 0.
        assertTrue(view.getWidth() > 0);
    }

    // A host with one client, Bob, in seat 2
    private GameManager host() throws Exception {
        // Bob is the single client; the roster places him in seat 2.
        app.connections = new ArrayList<>(List.of(connect("Bob")));
        start(true);
        return activity.hostGame;
    }

    private GameController client() throws Exception {
        app.groupConnection = connect(null);
        start(false);
        return activity.joinGame;
    }

    @After
    public void tearDown() throws Exception {
        // Puts the static simulation count back, since start() lowered it to 1.
        HeartsGame.simulations = 50;
        // Closing the peer's output ends the app's input, and the controller then winds the
        // activity down.
        if (peerOut != null) peerOut.close();
        if (controller != null) controller.pause().stop().destroy();
        for (HandlerThread t : threads) t.quit();
    }

    /** One GL frame, drawn a second after the last, then the main looper and the fake clock. */
    private void frame() {
        // Moving the start time back 1000 ms makes each frame look a second later than the last.
        renderer.animStartTime -= 1000;
        ShadowGLSurfaceView.drawFrame(view);
        // 10 ms of fake clock lets delayed posts fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            // Real time for the reader and handler threads, which the fake clock does not drive.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void until(BooleanSupplier done) {
        // A 20 second limit in real time, since progress depends on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            frame();
        }
    }

    // The same, with 200 ms of the fake clock per frame: the connection checks run 800 ms apart
    private void untilChecked(BooleanSupplier done) {
        until(() -> {
            // Each check adds 200 ms plus the frame's 10 ms, so about four checks cover one 800 ms
            // interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    /** The next message of this type from the app; earlier ones of other types are dropped. */
    private GameMessage await(int type) {
        // A one-slot array, because the lambda cannot assign a local.
        GameMessage[] found = new GameMessage[1];
        until(() -> {
            // Messages of other types are taken off the queue and lost.
            for (GameMessage m; (m = inbox.poll()) != null; )
                if (m.type == type) {
                    found[0] = m;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    private void send(GameMessage m) {
        try {
            peerOut.writeObject(m);
            peerOut.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static GameMessage message(int type, int seat, int card) {
        // Only type, seat and card are set; every other field is null or -1.
        return new GameMessage(type, seat, -1, null, null, null, null, null, null, card);
    }

    // Touches at table coordinates: one frame hands them to the GL thread, the next ends what they moved
    private void touch(float x, float y, int... actions) {
        float px = (x + 1f) / 2f * view.getWidth();
        float py = (1f - y / renderer.aspectRatio) / 2f * view.getHeight();
        long now = SystemClock.uptimeMillis();
        for (int action : actions)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, px, py, 0));
        // Two frames: the first hands the events to the GL thread, the second ends what they
        // moved.
        frame();
        frame();
    }

    private void tap(float x, float y) {
        touch(x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    // Drags a hand card above the board line: into the pass row, or onto the table
    private void drag(Card card) {
        HeartsRenderer.HandCard c = null;
        // If several cards match, the last one found is used.
        for (HeartsRenderer.HandCard h : renderer.seatHands.get(0))
            if (h.card.matches(card)) c = h;
        assertNotNull(c);
        // The release point is half a card above the board line, on the card's left edge.
        float x = c.posX - renderer.cardWidth / 2 + 0.01f, top = renderer.boardBounds[1] + renderer.cardHeight / 2;
        touch(x, c.posY, MotionEvent.ACTION_DOWN);
        // Move and up are sent together at the target after the press was drawn, so the drag is
        // seen as a move.
        touch(x, top, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    // The local player passes its three lowest cards and presses the pass button
    private Card[] pass() {
        Card[] cards = new Card[3];
        for (int i = 0; i < 3; i++) {
            // Each drag takes the first hand card out, so index 0 is the next lowest card.
            cards[i] = renderer.seatHands.get(0).get(0).card;
            drag(cards[i]);
        }
        assertEquals(3, renderer.passingCards.size());
        tap(renderer.passButtonPos[0], renderer.passButtonPos[1]);
        return cards;
    }

    private static int played() {
        int n = 52;
        // Cards played this round: 52 minus the cards still held, so after one trick 48 remain and
        // this returns 4.
        for (int p = 0; p < 4; p++) n -= HeartsGame.handSize(p);
        return n;
    }

    // Whether a peer plays this card: not when the rest of the round plays itself
    private static boolean peerPlays(int seat, int played) {
        // The peer plays only when it is that seat's turn and the engine shows exactly as many
        // plays as the test has counted. That keeps the peer from sending ahead of the app.
        return HeartsGame.currentPlayer == seat && played() == played && played < 52
                && !(HeartsGame.trickSize == 0 && HeartsGame.winsRemainingTricks());
    }

    private AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // ---- host ----

    // Seat 2 is the client. It passes the deal's first three cards of its seat and plays its
    // lowest legal card once the host has shown every earlier play.
    private void clientPass(GameMessage deal) throws Exception {
        // Seat 2's hand by suit, and deal.cards[2][i] is its count in suit i.
        Card[][] hand = HeartsGame.decodeHands(deal.cardSets)[2];
        int[] pass = new int[3];
        // Takes the first three cards across suits in order. With one club and five diamonds, that
        // is the club and the first two diamonds.
        for (int i = 0, n = 0; n < 3; i++)
            for (int j = 0; j < deal.cards[2][i] && n < 3; j++)
                pass[n++] = HeartsGame.encodeCard(hand[i][j]);
        send(new GameMessage(5, 2, -1, null, null, null, null, null, pass, -1));
    }

    @Test
    public void hostPlaysARoundWithAClient() throws Exception {
        GameManager manager = host();
        GameScreen screen = manager.view;

        GameMessage roster = await(1);
        assertEquals(2, roster.startSeat);
        // Human seats are flagged true; CPU seats get numbered names.
        assertArrayEquals(new String[]{"Ann", "CPU-1", "Bob", "CPU-2"}, roster.names);
        assertArrayEquals(new boolean[]{true, false, true, false}, roster.flags);

        GameMessage deal = await(3);
        // Only the client's own seat is counted; it must hold 13 cards.
        assertEquals(13, HeartsGame.countCards(deal.cards, 2));
        until(() -> screen.inputEnabled && renderer.seatHands.get(0).size() == 13);
        assertEquals(0, screen.touchListener.mode);
        clientPass(deal);
        Card[] mine = pass();
        // Once the pass is sent, cards can no longer be swapped.
        assertFalse(screen.touchListener.canSwap);

        GameMessage result = await(4);
        // The host's passed cards come back in seat 0's entry; seat 1 has no entry and seat 2 has
        // three cards.
        assertArrayEquals(HeartsGame.encodeCards(mine), result.points[0]);
        assertNull(result.points[1]);
        assertEquals(3, result.points[2].length);
        // The three cards from seat 3 wait in the pass row until a tap takes them
        until(() -> screen.inputEnabled && screen.touchListener.passReceived);
        assertEquals(3, renderer.passingCards.size());
        tap(0, 0);
        until(() -> manager.phase == 2 && renderer.passingCards.isEmpty());
        assertEquals(13, renderer.seatHands.get(0).size());

        // Every play reaches the client, except its own
        List<Integer> seats = new ArrayList<>();
        until(() -> {
            for (GameMessage m; (m = inbox.poll()) != null; )
                if (m.type == 6) seats.add(m.seat);
            // The round dialog is pending, so the round is done.
            if (screen.touchListener.dialogPending) return true;
            // Waits while a trick moves or the app is busy without waiting on the peer.
            if (renderer.trickTarget != null || renderer.trickAnimating || !screen.inputEnabled && !manager.waiting) return false;
            if (screen.inputEnabled && screen.touchListener.trickComplete) {
                tap(0, 0);
            } else if (screen.inputEnabled && renderer.restricted != null && HeartsGame.currentPlayer == 0) {
                // Plays the first legal card offered to the host.
                drag(renderer.restricted.get(0));
            } else if (manager.waiting && peerPlays(2, seats.size() + peerSent)) {
                // Counted before sending, so the next check already includes this play.
                peerSent++;
                send(message(6, 2, HeartsGame.encodeCard(HeartsGame.legalMoves(2).get(0))));
            }
            return false;
        });
        // The client is never sent its own plays back.
        assertFalse(seats.contains(2));
        assertTrue(seats.contains(0) && seats.contains(1) && seats.contains(3));
        until(() -> renderer.showDialog);
        int total = 0;
        for (int s : HeartsGame.totalScores) total += s;
        // 26 points in a round, or 78 when one seat takes them all and each other seat is charged
        // 26.
        assertTrue(total == 26 || total == 78);
        assertTrue(renderer.labelBounds[2] != null);

        // Back closes the round dialog and deals the next round, passing to the right
        activity.onBackPressed();
        // Back closes the round dialog, and the next deal goes out at once.
        assertEquals(13, HeartsGame.countCards(await(3).cards, 0));
        until(() -> manager.passDirection == 1 && !renderer.showDialog);
        assertFalse(screen.touchListener.dialogPending);
    }

    @Test
    public void hostEndsTheGameAndPlaysAgainWhenTheClientAcks() throws Exception {
        GameManager manager = host();
        // Seat 1 starts at 100, so the first check of the scores ends the game.
        HeartsGame.totalScores = new int[]{10, 100, 40, 30};
        until(() -> manager.phase == 3 && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog win = dialog();
        assertEquals("You win!", text(win, R.id.titleTextView));

        win.findViewById(R.id.OKButton).performClick();
        frame();
        // OK records the host's acknowledgement, but nothing more is sent until the client
        // acknowledges too.
        assertTrue(manager.acked[0]);
        assertTrue(inbox.stream().noneMatch(m -> m.type == 7));
        send(message(8, 2, -1));
        // The client's acknowledgement leads to the new game message and then a fresh deal with
        // scores reset.
        await(7);
        GameMessage deal = await(3);
        assertArrayEquals(new int[4], HeartsGame.totalScores);
        assertEquals(13, HeartsGame.countCards(deal.cards, 2));
        until(() -> manager.passDirection == 0 && manager.phase == 1);
    }

    @Test
    public void hostSubstitutesTheCpuForALostClient() throws Exception {
        GameManager manager = host();
        await(3);
        until(() -> manager.view.inputEnabled);
        // Closing the peer's output makes the app's reads fail.
        peerOut.close();
        // Three idle checks, 800 ms apart, before the dialog
        untilChecked(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog lost = dialog();
        // The message begins with a left-to-right mark before the name.
        assertTrue(text(lost, R.id.messageTextView).startsWith("\u200eBob disconnected!"));
        lost.findViewById(R.id.OKButton).performClick();
        until(() -> !manager.active[2]);
        // The CPU takes seat 2 under the player's name with a mark added.
        assertEquals("Bob(CPU)", manager.names[2]);

        // The host's pass alone now completes the pass
        pass();
        until(() -> manager.view.touchListener.passReceived);
        // No pass from seat 2 is stored, yet the pass completes.
        assertNull(manager.passes[2]);
    }

    @Test
    public void hostKicksAClientByDoubleTappingItsLabel() throws Exception {
        GameManager manager = host();
        GameScreen screen = manager.view;
        await(3);
        until(() -> screen.inputEnabled && renderer.labelBounds[2] != null);
        // The centre of seat 2's label in table coordinates.
        float x = (renderer.labelBounds[2][0] + renderer.labelBounds[2][2]) / 2, y = (renderer.labelBounds[2][1] + renderer.labelBounds[2][3]) / 2;

        // Cancel lets a later double tap ask again
        tap(x, y);
        // Two taps make a double tap, which asks whether to kick the player.
        tap(x, y);
        AlertDialog ask = dialog();
        assertTrue(text(ask, R.id.messageTextView).contains("Bob"));
        ask.findViewById(R.id.cancelButton).performClick();
        frame();
        // Cancel leaves every seat with its player.
        assertTrue(screen.cpuPlayers.isEmpty());
        tap(x, y);
        tap(x, y);
        AlertDialog again = dialog();
        // The second double tap builds a new dialog.
        assertTrue(again != ask);
        again.findViewById(R.id.OKButton).performClick();
        assertEquals(List.of(0), screen.cpuPlayers);

        // Once the connection fails the CPU takes the seat without asking
        peerOut.close();
        // A seat already handed over is taken by the CPU with no dialog.
        untilChecked(() -> !manager.active[2]);
        assertEquals("Bob(CPU)", manager.names[2]);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        host();
        await(3);
        activity.onBackPressed();
        assertEquals("Click BACK again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // 2100 ms is past the two-second window, so the next press only shows the toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void hostHoldsClientMessagesWhilePaused() throws Exception {
        GameManager manager = host();
        GameMessage deal = await(3);
        controller.pause();
        clientPass(deal);
        // Twenty frames while paused do not apply the client's pass.
        for (int i = 0; i < 20; i++) frame();
        assertNull(manager.passes[2]);
        controller.resume();
        // After resume, the held message is applied.
        until(() -> manager.passes[2] != null);
    }

    // ---- client ----

    private void roster() throws Exception {
        // The third argument places this client in seat 1, which the test checks through
        // table.seat.
        send(new GameMessage(1, -1, 1, new boolean[]{true, true, false, true},
                new String[]{"Ann", "Cat", "CPU", "Bob"}, null, null, null, null, -1));
    }

    private void deal() throws Exception {
        // Sends the static engine's current hands as the deal, so the app is dealt what the engine
        // already holds.
        send(new GameMessage(3, -1, -1, null, null, HeartsGame.handCounts,
                HeartsGame.encodeHands(HeartsGame.hands), null, null, -1));
    }

    @Test
    public void clientPlaysARoundAndTheGameEnd() throws Exception {
        GameController session = client();
        TableView table = session.table;
        roster();
        // Another client drops; its seat goes to the CPU and messages keep flowing
        send(new GameMessage(2, -1, -1, new boolean[]{true, true, false, false},
                new String[]{"Ann", "Cat", "CPU", "Bob(CPU)"}, null, null, null, null, -1));
        until(() -> session.mode == 2 && renderer.surfaceReady);
        // The roster placed the client in seat 1.
        assertEquals(1, table.seat);
        // Ann already has 100, so this round ends the game.
        HeartsGame.totalScores = new int[]{100, 0, 10, 20};
        deal();
        until(() -> session.mode == 3 && table.inputEnabled && renderer.seatHands.get(0).size() == 13);
        assertEquals("Bob(CPU)", session.playerNames[3]);

        Card[] mine = pass();
        GameMessage passed = await(5);
        assertEquals(1, passed.seat);
        // The client sends its own pass to the host, tagged with seat 1.
        assertArrayEquals(HeartsGame.encodeCards(mine), passed.extra);
        int[][] points = new int[4][];
        points[1] = passed.extra;
        // The host's pass result fills only seat 1's entry, with the cards the client sent.
        send(new GameMessage(4, -1, -1, null, null, null, null, points, null, -1));
        until(() -> table.inputEnabled && table.touchController.passReceived);
        tap(0, 0);
        until(() -> session.mode == 4 && renderer.passingCards.isEmpty());
        assertEquals(13, renderer.seatHands.get(0).size());

        // The host plays every other seat; the client's own plays go to the host
        int[] own = new int[1];
        until(() -> {
            for (GameMessage m; (m = inbox.poll()) != null; )
                if (m.type == 6 && m.seat == 1) own[0]++;
            if (table.touchController.continuePending) return true;
            if (renderer.trickTarget != null || renderer.trickAnimating || session.moveInProgress) return false;
            if (table.inputEnabled && table.touchController.trickComplete) {
                tap(0, 0);
            } else if (table.inputEnabled && renderer.restricted != null && HeartsGame.currentPlayer == 1) {
                drag(renderer.restricted.get(0));
            } else if (HeartsGame.currentPlayer != 1 && session.canRender && peerPlays(HeartsGame.currentPlayer, peerSent + own[0])) {
                int p = HeartsGame.currentPlayer;
                peerSent++;
                send(message(6, p, HeartsGame.encodeCard(HeartsGame.legalMoves(p).get(0))));
            }
            return false;
        });
        // The client played at least one card itself.
        assertTrue(own[0] > 0);
        until(() -> renderer.showDialog);

        // Back closes the round dialog; the game is over
        activity.onBackPressed();
        until(() -> session.mode == 5 && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog over = dialog();
        over.findViewById(R.id.OKButton).performClick();
        // OK on the game over dialog sends the client's acknowledgement, tagged seat 1.
        assertEquals(1, await(8).seat);

        send(message(7, -1, -1));
        // The host's new game message clears the scores and waits for a deal.
        until(() -> session.mode == 2 && session.canScore);
        assertArrayEquals(new int[4], HeartsGame.totalScores);
        deal();
        until(() -> session.mode == 3 && table.inputEnabled && renderer.seatHands.get(0).size() == 13);
        // The new deal starts with an empty trick.
        assertTrue(renderer.trickCards.isEmpty());
    }

    // A deal without a pass, whose two of clubs from seat 0 the host sends right behind it: both
    // are played on the session's thread before the GL thread lays the deal out
    @Test
    public void clientOffersItsLegalCardsWhenTheLeadComesWithTheDeal() throws Exception {
        GameController session = client();
        roster();
        until(() -> session.mode == 2 && renderer.surfaceReady);
        // Redeals until seat 0 leads and seat 1 holds at least two clubs.
        do HeartsGame.newRound(); while (HeartsGame.currentPlayer != 0 || HeartsGame.handCounts[1][0] < 2);
        session.passDirection = 2;
        deal();
        // Sent right after the deal: seat 0's first club, the two of clubs, to lead.
        send(message(6, 0, HeartsGame.encodeCard(HeartsGame.hands[0][0][0])));
        long end = System.currentTimeMillis() + 20000;
        while (HeartsGame.currentPlayer != 1) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Only the main looper and real time run here, no GL frames, so the plays happen
            // before the deal is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        frame();
        CountDownLatch checked = new CountDownLatch(1);
        // Work is queued on the session's thread behind this post, so once it runs that thread has
        // handled both messages.
        session.handler.post(checked::countDown);
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        List<?>[] offered = new List<?>[1];
        // Reads the legal cards on the GL thread, where the renderer keeps them; the next frame
        // runs the read.
        view.queueEvent(() -> offered[0] = renderer.restricted);
        frame();
        assertEquals(HeartsGame.legalMoves(1), offered[0]);
    }

    @Test
    public void clientPlaysOnOfflineWhenTheHostIsLost() throws Exception {
        GameController session = client();
        roster();
        until(() -> session.mode == 2 && renderer.surfaceReady);
        deal();
        until(() -> session.mode == 3 && session.table.inputEnabled);
        peerOut.close();
        untilChecked(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog lost = dialog();
        // The lost peer is the host, whose roster name is Ann.
        assertTrue(text(lost, R.id.messageTextView).startsWith("\u200eAnn disconnected!"));
        lost.findViewById(R.id.OKButton).performClick();
        // ContinueOfflineTask runs on the session's thread: the marked name shows it has run
        until(() -> session.playerNames[0].endsWith("(CPU)") && session.table.inputEnabled);
        assertEquals("Ann(CPU)", session.playerNames[0]);

        // The pass is now made here, with the CPU passing for every other seat
        pass();
        until(() -> session.table.touchController.passReceived && session.table.inputEnabled);
        // The cards seat 0 passes reach this client and sit in the pass row in the same order.
        Card[] received = HeartsGame.passedCards[0][1];
        for (int i = 0; i < 3; i++)
            assertTrue(received[i].matches(renderer.passingCards.get(i).card));
        // Offline, no pass is sent to the host.
        assertTrue(inbox.stream().noneMatch(m -> m.type == 5));
    }

    @Test
    public void clientHoldsHostMessagesWhilePaused() throws Exception {
        GameController session = client();
        controller.pause();
        roster();
        for (int i = 0; i < 20; i++) frame();
        // While paused, the roster is held and the session stays in mode 1.
        assertEquals(1, session.mode);
        controller.resume();
        until(() -> session.mode == 2);
    }
}
