/*
 * Runs the host side of a four-seat Hearts game shared with one to three remote clients, with seat
 * 0 held by the local player. The constructor seats the clients, announces the table, and starts
 * one read loop per client. MessageReader and MessageDispatchTask then feed client passes, plays
 * and acknowledgements into setPass, RemoteCardTask and onAck. Game rules live in the static
 * HeartsGame state, which is changed inside Runnables posted to the single handlerThread, while
 * drawing work is queued to the view's GL thread. Outgoing messages go through broadcast and
 * sendTo on each client's writer handler.
 */
package app.game.algorithm;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.altelix.bhearts.ThisApp;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.game.ConnectionHolder;
import app.dialog.AdLoader;
import app.util.AppHelper;
import cards.hearts.ai.HeartsGame;

public class GameManager {
    /**
     * Indexed by table seat 0 to 3; true where a human sits, local or remote, and false where the
     * host plays the seat itself, as TurnTask does for any seat with a false flag.
     */
    public boolean[] active;
    public GameScreen view;
    public String names[];
    /**
     * passDirection starts at -1 so that the first startRound moves it to 0. seatOrder maps a
     * client's index in players to its table seat. phase is 1 while passing, 2 while playing
     * tricks and 3 once the game is over. retries holds one failure count per client; sendTo and
     * MessageReader share it, and any success resets it.
     */
    public int passDirection = -1, seatOrder[], phase = 1, retries[];
    /**
     * Cards chosen for passing, indexed by table seat; an entry stays null until that seat has
     * passed.
     */
    public HeartsGame.Card[][] passes;
    public List<ConnectionHolder> players;
    /**
     * Per client index; set when a disconnect check is scheduled, so each client gets at most one.
     */
    public boolean[] disconnected;
    /**
     * connected gates every read and write. acked is indexed by table seat for end-of-round
     * acknowledgements. While waiting is false, MessageDispatchTask holds incoming messages back
     * and retries them later.
     */
    public boolean dealing = false, connected, acked[], waiting;
    public Activity activity;
    /**
     * Bound to handlerThread's looper, so every task posted here runs in order on that one thread.
     */
    public android.os.Handler handler;
    public HandlerThread handlerThread;
    public AdLoader ad;
    public GameManager(Activity activity) {
        // the instance is not kept; the game state is static
        new HeartsGame();
        players = new ArrayList<ConnectionHolder>();
        names = new String[4];
        passes = new HeartsGame.Card[4][];
        active = new boolean[4];
        acked = new boolean[4];
        handlerThread = new HandlerThread("AlgorithmHandlerThread");
        // One slot for each of the at most three clients.
        retries = new int[] { 0, 0, 0 };
        waiting = true;
        ad = new AdLoader(activity, "ca-app-pub-0000000000000000/0000000000");
        this.activity = activity;
        connected = true;
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        ThisApp app = (ThisApp) activity.getApplicationContext();
        List<ConnectionHolder> connections = app.connections;
        // Copies the connection list while holding the app's lock, so the list is not changed in
        // the middle of the copy.
        synchronized (app.connectionsLock) {
            players.addAll(connections);
        }

        // One client sits opposite the host at seat 2, and CPUs take seats 1 and 3; a null
        // remoteName falls back to a fixed label.
        if(players.size() == 1) {
            String client1 = "Client";
            if (players.get(0).remoteName != null)
                client1 = players.get(0).remoteName;

            names = new String[] { AppHelper.getPlayerName(activity), "CPU-1",
                    client1, "CPU-2" };
            active = new boolean[] { true, false, true, false };
            seatOrder = new int[] { 2 };

            disconnected = new boolean[] { false };
        } else if(players.size() == 2) {
            String client1 = "Client1";
            String client2 = "Client2";
            if (players.get(0).remoteName != null)
                client1 = players.get(0).remoteName;
            if (players.get(1).remoteName != null)
                client2 = players.get(1).remoteName;

            names = new String[] { AppHelper.getPlayerName(activity), client1,
                    "CPU", client2 };
            active = new boolean[] { true, true, false, true };
            seatOrder = new int[] { 1, 3 };

            disconnected = new boolean[] { false, false };
        } else if(players.size() == 3) {
            String client1 = "Client1";
            String client2 = "Client2";
            String client3 = "Client3";
            if (players.get(0).remoteName != null)
                client1 = players.get(0).remoteName;
            if (players.get(1).remoteName != null)
                client2 = players.get(1).remoteName;
            if (players.get(2).remoteName != null)
                client3 = players.get(2).remoteName;

            names = new String[] { AppHelper.getPlayerName(activity), client1, client2, client3 };
            seatOrder = new int[] { 1, 2, 3 };

            active = new boolean[] { true, true, true, true };
            disconnected = new boolean[] { false, false, false };
        }

        // The view is built for player index 0, the host's own seat.
        view = new GameScreen(this, activity, 0);

        // Game-start message; sendTo rebuilds it for each client so that its startSeat is that
        // client's own table seat.
        broadcast(new GameMessage(1, -1, -1, active, names,
                null, null, null, null, -1));

        // Each read loop keeps going only because the dispatch task calls listenTo again after
        // handling a message.
        for(int i = 0; i < players.size(); i++) {
            listenTo(i);
        }
    }

    /**
     * True while at least one client connection is still active.
     */
    public boolean hasClients() {
        for(ConnectionHolder p : players) {
            if(p.active) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues one blocking read on the client's reader thread. Nothing is queued after a disconnect
     * or for an inactive holder, and that ends the client's read loop.
     */
    public void listenTo(final int index) {
        final ConnectionHolder holder = players.get(index);

        if(connected && holder.active) {
            holder.readerHandler.post(new MessageReader(this, holder, index));
        }
    }

    /**
     * Gathers the end-of-round acknowledgements; a null message stands for the local player. A
     * client's ack is recorded under its table seat, so the check maps each client index through
     * seatOrder. With two clients and seatOrder {1, 3}, acked[0], acked[1] and acked[3] must all
     * be set, but an inactive client is skipped.
     */
    public void onAck(GameMessage message) {
        if(message != null)
            acked[message.seat] = true;
        else
            acked[0] = true;

        boolean acknowledged = acked[0];

        for(int i = 0; i < players.size(); i++) {
            if(players.get(i).active && !acked[seatOrder[i]]) {
                acknowledged = false;
                break;
            }
        }

        // When no client is still active, this path never moves on to the next round, whatever the
        // flags say.
        if(!hasClients()) {
            acknowledged = false;
        }

        if(acknowledged) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flags are cleared before the next round so that its acknowledgements
                    // start from nothing.
                    acked = new boolean[4];
                    broadcast(new GameMessage(
                            7, -1, -1,
                            null, null, null, null, null, null, -1));
                    // The reset task is posted before startRound posts its own Runnable to the
                    // same handler, so the reset runs first.
                    handler.post(new ResetStateTask(GameManager.this));
                    startRound();
                }
            });
        } else if(message == null) {
            view.setInputEnabled(false);
        }
    }
    /**
     * Hands the client at index seat over to the host's CPU. The whole body runs on the game
     * handler, and only while the view allows substitution.
     */
    public void playTurn(final int seat) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!view.allowSubstitute) {
                    return;
                }
                // A copy of active with the client's seat cleared is broadcast as a type 2
                // message, together with the name marked "(CPU)", so the other clients show that
                // seat as computer-played.
                boolean[] humanFlags = new boolean[]{ active[0], active[1], active[2], active[3] };
                humanFlags[seatOrder[seat]] = false;

                names[seatOrder[seat]] += "(CPU)";
                broadcast(new GameMessage(2, -1, -1, humanFlags, names,
                        null, null, null, null, -1));

                GameManager.this.updateTable();

                // In the passing phase, once the host has passed, the loop checks every other
                // active client and skips the one being replaced. If all of them have passed, the
                // exchange is completed here rather than waiting for a pass from the client that
                // was dropped.
                if(phase == 1 && passes[0] != null) {
                    boolean passesDone = true;

                    for(int i = 0; i < players.size(); i++) {
                        if(i != seat && active[seatOrder[i]] && passes[seatOrder[i]] == null) {
                            passesDone = false;
                            break;
                        }
                    }
                    if(passesDone) {
                        HeartsGame.passCards(passes, passDirection);
                        HeartsGame.Card[] passedKeep = null;
                        int toSeat = -1;
                        // Direction 0 sends the view seat 1 with passedCards[3][0], direction 1
                        // sends seat 3 with passedCards[1][0], and direction 2 sends seat 2 with
                        // passedCards[2][0]; any other value leaves -1 and null.
                        switch (passDirection) {
                            case 0:
                                toSeat = 1;
                                passedKeep = HeartsGame.passedCards[3][0];

                                break;
                            case 1:
                                toSeat = 3;
                                passedKeep = HeartsGame.passedCards[1][0];

                                break;
                            case 2:
                                toSeat = 2;
                                passedKeep = HeartsGame.passedCards[2][0];

                                break;
                        }

                        broadcast(new GameMessage(4, -1, -1, null, null,
                                null, null, HeartsGame.encodeHand(passes), null, -1));

                        view.glView.queueEvent(new PassCardsTask(view, toSeat, passedKeep));
                    }
                } else if (phase == 1) {
                    view.inputEnabled = true;
                } else if(phase == 2) {
                    if(view.touchListener.trickComplete) {
                        view.inputEnabled = true;
                    } else {
                        // In trick play: if the host is to move, it is offered its legal cards,
                        // and on the first play of the round only hands[0][0][0]. If the dropped
                        // client's seat or any CPU seat is to move, the host plays that card
                        // itself, shows it and broadcasts it as a type 6 message.
                        int player = HeartsGame.currentPlayer;
                        if (player == 0) {
                            if (HeartsGame.playedCounts[0] == 0) {
                                ArrayList<HeartsGame.Card> cards = new ArrayList<HeartsGame.Card>();
                                cards.add(HeartsGame.hands[0][0][0]);
                                view.glView.queueEvent(new SetCardsTask(view, cards));
                            } else {
                                List<HeartsGame.Card> legal = HeartsGame.legalMoves(0);
                                view.glView.queueEvent(new SetCardsTask(view, legal));
                            }
                        } else if (player == seatOrder[seat]
                                || !active[player]) {
                            if(HeartsGame.playedCounts[0] == 0) {
                                HeartsGame.playCard(0, 0);
                            } else {
                                HeartsGame.playAiTurn(3);
                            }
                            view.playCard(player, HeartsGame.trick[player]);

                            broadcast(new GameMessage(6, player, -1,
                                    null, null, null, null,
                                    null, null, HeartsGame.encodeCard(HeartsGame.trick[player])));
                        }
                    }
                }
                // The seat is marked as non-human only after the checks above, which name the
                // dropped seat directly. From then on TurnTask plays that seat as a CPU seat.
                active[seatOrder[seat]] = false;
            }
        });
    }

    /**
     * Records a seat's pass. Once every seat with a true active flag has a pass, the exchange runs
     * on the game handler; CPU seats are not waited for.
     */
    public void setPass(int seat, HeartsGame.Card[] cards) {
        passes[seat] = cards;

        boolean allPassed = true;
        int seats[] = new int[] { 0, 1, 2, 3 };

        for(int i = 0; i < seats.length; i++) {
            int idx = (0 + i) % seats.length;
            if(active[idx] && passes[idx] == null) {
                allPassed = false;
                break;
            }
        }

        if(allPassed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing waiting makes MessageDispatchTask hold back client messages until
                    // the turn logic sets it again.
                    waiting = false;
                    HeartsGame.passCards(passes, passDirection);

                    int toSeat = -1;
                    HeartsGame.Card[] keep = null;
                    switch(passDirection) {
                        case 0:
                            toSeat = 1;
                            keep = HeartsGame.passedCards[3][0];
                            break;

                        case 1:
                            toSeat = 3;
                            keep = HeartsGame.passedCards[1][0];

                            break;

                        case 2:
                            toSeat = 2;
                            keep = HeartsGame.passedCards[2][0];

                            break;
                    }

                    // Type 4 carries every seat's encoded pass, so the clients can carry out the
                    // same exchange.
                    broadcast(new GameMessage(4, -1, -1, null, null,
                            null, null, HeartsGame.encodeHand(passes), null, -1));

                    view.glView.queueEvent(new PassCardsTask(view, toSeat, keep));
                }
            });
        }
    }

    /**
     * seat here is a client index, not a table seat. A message whose seat equals the client's own
     * table seat is not sent to it, so a relayed play does not return to its sender; a message
     * with seat -1 goes to every active client.
     */
    public void sendTo(final int seat, final GameMessage message) {
        final ConnectionHolder holder = players.get(seat);

        if(connected && holder.active && seatOrder[seat] != message.seat) {
            holder.writerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        GameMessage actual = message;
                        // A game-start message is rebuilt with this client's table seat and the
                        // current flags and names.
                        if(message.type == 1) {
                            actual = new GameMessage(1, -1, seatOrder[seat],
                                    active, names, null, null, null, null, -1);
                        }
                        holder.outputStream.writeObject(actual);
                        holder.outputStream.flush();

                        retries[seat] = 0;
                    } catch (Exception e) {
                        // While connected, a failed write is queued again through sendTo. The
                        // count check passes for counts 0 to 9, so a write is tried up to eleven
                        // times in all before the client is dropped.
                        boolean shouldTryAgain = connected;
                        if(shouldTryAgain) {
                            if(retries[seat]++ < 10) {
                                sendTo(seat, message);
                                return;
                            }
                        }
                        // Marking the holder inactive stops both reads and writes for this client,
                        // and the disconnect flag keeps the check from being scheduled twice.
                        if(holder.active) {
                            holder.active = false;
                            if(shouldTryAgain && !disconnected[seat]) {
                                disconnected[seat] = true;
                                view.scheduleDisconnectCheck(seat);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each write is queued on that client's writer thread, so this returns before anything has
     * been sent.
     */
    public void broadcast(final GameMessage message) {
        for(int i = 0; i < players.size(); i++) {
            sendTo(i, message);
        }
    }

    /**
     * Does nothing unless an ad has loaded; a popup request shows the prompt instead of the ad
     * until the prompt has been shown once.
     */
    public void showAd(boolean quick, final boolean popup) {
        if (ad.isLoaded()) {
            if(popup && !AppHelper.isPromptShown(activity)) {
                AppHelper.showPrompt(activity);
            } else {
                ad.show(quick);
            }
        }
    }

    public void startRound() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dealing = false;

                // Game over: phase 3 with input off. Winner names are gathered with the local
                // player listed first as "You"; winners {2, 0} seen from seat 0 give {"You",
                // names[2]}.
                if (HeartsGame.isGameOver()) {
                    waiting = true;
                    phase = 3;
                    view.setInputEnabled(false);
                    int place = HeartsGame.leadStatus(view.playerIndex);
                    int[] winners = HeartsGame.leadingPlayers();
                    String[] winnerNames = new String[winners.length];

                    boolean localWon = false;
                    for (int i = 0; i < winners.length; i++) {
                        if (winners[i] == view.playerIndex) {
                            localWon = true;
                            break;
                        }
                    }

                    if (localWon) {
                        winnerNames[0] = "You";
                        int next = 1;
                        for (int i = 0; i < winners.length; i++) {
                            if (winners[i] != view.playerIndex)
                                winnerNames[next++] = view.manager.names[winners[i]];
                        }
                    } else {
                        for (int i = 0; i < winners.length; i++)
                            winnerNames[i] = view.manager.names[winners[i]];
                    }

                    view.handler.post(new WinMessageDialog(view, winnerNames, place));
                    return;
                }
                // Deals the next round and sends every client the hand counts and encoded hands as
                // a type 3 message.
                HeartsGame.newRound();
                waiting = true;

                broadcast(new GameMessage(3, -1, -1,
                        null, null, HeartsGame.handCounts, HeartsGame.encodeHands(HeartsGame.hands), null, null, -1));

                // The direction cycles from -1 to 0 in the first round, then through 1, 2, 3 and
                // back to 0. Direction 3 has no pass, so play goes straight to phase 2 with touch
                // mode 1.
                passDirection = (passDirection + 1) % 4;

                if (passDirection != 3) {
                    phase = 1;
                } else {
                    phase = 2;
                }

                if (view.manager.passDirection != 3) {
                    view.touchListener.mode = 0;
                } else {
                    view.touchListener.mode = 1;
                }

                // The card references are copied into new arrays sized by handCounts, so the GL
                // thread works from arrays that later changes to HeartsGame's arrays do not touch.
                int counts[][] = new int[4][4];
                HeartsGame.Card[][][] cards = new HeartsGame.Card[4][4][];

                for (int from = 0; from < 4; from++) {
                    for (int to = 0; to < 4; to++) {
                        counts[from][to] = HeartsGame.handCounts[from][to];
                        cards[from][to] = new HeartsGame.Card[counts[from][to]];
                        for (int i = 0; i < counts[from][to]; i++)
                            cards[from][to][i] = HeartsGame.hands[from][to][i];
                    }
                }

                view.glView.queueEvent(new LayoutHandRunnable(view, cards, counts));
            }
        });
    }
    /**
     * For each seat, shows the current round score and that score added to the running total: a
     * round score of 5 with a total of 40 shows 5 and 45.
     */
    public final void updateTable() {
        int newScores[] = new int[] {
                HeartsGame.roundScores[0], HeartsGame.roundScores[1],
                HeartsGame.roundScores[2], HeartsGame.roundScores[3], };
        int accScores[] = new int[] {
                (HeartsGame.roundScores[0]+HeartsGame.totalScores[0]),
                (HeartsGame.roundScores[1]+HeartsGame.totalScores[1]),
                (HeartsGame.roundScores[2]+HeartsGame.totalScores[2]),
                (HeartsGame.roundScores[3]+HeartsGame.totalScores[3]) };
        view.glView.queueEvent(new ShowTitlesTask(view, names, newScores, accScores));
    }
}
