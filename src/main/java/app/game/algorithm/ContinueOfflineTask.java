/*
 * Brings a game back into play from its stored mode. Modes 1 and 2 block the calling thread,
 * polling every 100 ms, until the renderer's surface is ready, then set up the table: mode 1 with
 * pass direction 0, mode 2 with a new round and the next direction. Mode 3 completes or awaits the
 * local pass; mode 4 awaits input or plays for the current seat.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks the game as started, appends "(CPU)" to the names of flagged
 * seats other than the local one, refreshes the displayed scores, and
 * then acts according to the current {@link GameController#mode}.
 */
public class ContinueOfflineTask implements Runnable {
    public final GameController session;

    public ContinueOfflineTask(GameController session) { this.session = session; }

    @Override
    public void run() {
        session.started =true;
        for(int i=0;i<4;i++)
            if(i!=session.localSeat&&session.humanFlags[i]) {
                session.humanFlags[i] = false;
                session.playerNames[i] = session.playerNames[i] + "(CPU)";
            }
        // Each seat shows its round score and, beside it, round plus total: a round score of 5
        // with a total of 20 shows 5 and 25.
        int score[] = new int[4], totalScore[] = new int[4];
        score[0] = HeartsGame.roundScores[0];
        score[1] = HeartsGame.roundScores[1];
        score[2] = HeartsGame.roundScores[2];
        score[3] = HeartsGame.roundScores[3];
        totalScore[0] = HeartsGame.roundScores[0] + HeartsGame.totalScores[0];
        totalScore[1] = HeartsGame.roundScores[1] + HeartsGame.totalScores[1];
        totalScore[2] = HeartsGame.roundScores[2] + HeartsGame.totalScores[2];
        totalScore[3] = HeartsGame.roundScores[3] + HeartsGame.totalScores[3];
        session.table.surfaceView.queueEvent(new ClientShowTitlesTask(session.table,session.playerNames, score, totalScore));
        if(session.mode==1) {
            try {
                while (session.table.renderer == null || !session.table.renderer.surfaceReady) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the wait is abandoned; the finally
                        // block still sets up the table.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } finally {
                session.passDirection = 0;
                session.table.setLocalSeat(session.localSeat);
                session.table.refreshTable();
            }
        } else if(session.mode ==2) {
            try {
                while (session.table.renderer == null || !session.table.renderer.surfaceReady) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } finally {
                session.moveInProgress = false;
                HeartsGame.newRound();
                // The direction advances cyclically, so 3 wraps back to 0.
                session.passDirection = (session.passDirection + 1) % 4;
                session.table.refreshTable();
            }
        }
        else if(session.mode ==3) {
            // While the pass text shows, input is enabled and the pass is left to the player.
            if(session.table.renderer.showPassText) {
                session.table.inputEnabled = true;
            } else {
                // The local seat's selected cards are passed in the engine before the received
                // cards are looked up below.
                HeartsGame.passFromPlayer(session.localSeat, TableView.toCardArray(session.table.renderer.passingCards), session.passDirection);
                int targetPlayer = -1;
                HeartsGame.Card[] passCards = null;

                // Direction 0 sends to the next seat and receives from the previous one: local
                // seat 2 sends to 3 and gets passedCards[1][2]. Direction 1 reverses this,
                // direction 2 trades across, and any other value leaves -1 and null.
                switch (session.passDirection) {
                    case 0:
                        targetPlayer = (session.localSeat + 1) % 4;
                        passCards = HeartsGame.passedCards[(session.localSeat + 3) % 4][session.localSeat];
                        break;
                    case 1:
                        targetPlayer = (session.localSeat + 3) % 4;
                        passCards = HeartsGame.passedCards[(session.localSeat + 1) % 4][session.localSeat];
                        break;
                    case 2:
                        targetPlayer = (session.localSeat + 2) % 4;
                        passCards = HeartsGame.passedCards[targetPlayer][session.localSeat];
                        break;
                }
                session.table.showPassResult(targetPlayer, passCards);
            }
        }
        else if(session.mode ==4) {
            if(session.table.touchController.trickComplete) {
                session.table.inputEnabled = true;
            } else if (HeartsGame.currentPlayer == session.localSeat) {
                List<HeartsGame.Card>localHandCards;
                // A playedCounts[0] of 0 means seat 0 has played nothing yet; in that case only
                // hands[localSeat][0][0] is offered.
                if(HeartsGame.playedCounts[0]==0) {
                    localHandCards=new ArrayList<>();
                    localHandCards.add(HeartsGame.hands[session.localSeat][0][0]);
                    session.table.surfaceView.queueEvent(new UpdateListRunnable(session.table,localHandCards));
                } else {
                    localHandCards = HeartsGame.legalMoves(session.localSeat);
                    session.table.surfaceView.queueEvent(new UpdateListRunnable(session.table,localHandCards));
                }

            } else {
                // The seat is captured before the move so its trick slot can be read afterwards;
                // with nothing played the move is card 0,0, otherwise it comes from playAiTurn(3).
                int player=HeartsGame.currentPlayer;
                if(HeartsGame.playedCounts[0]==0)
                    HeartsGame.playCard(0, 0);
                else
                    HeartsGame.playAiTurn(3);
                session.table.playCard(player, HeartsGame.trick[player]);
            }
        }
    }
}
