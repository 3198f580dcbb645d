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
    public final GameController c;

    public ContinueOfflineTask(GameController c) { this.c = c; }

    @Override
    public void run() {
        c.started =true;
        for(int i=0;i<4;i++)
            if(i!=c.localSeat&&c.humanFlags[i]) {
                c.humanFlags[i] = false;
                c.playerNames[i] = c.playerNames[i] + "(CPU)";
            }
        int score[] = new int[4], highScore[] = new int[4];
        score[0] = HeartsGame.roundScores[0];
        score[1] = HeartsGame.roundScores[1];
        score[2] = HeartsGame.roundScores[2];
        score[3] = HeartsGame.roundScores[3];
        highScore[0] = HeartsGame.roundScores[0] + HeartsGame.totalScores[0];
        highScore[1] = HeartsGame.roundScores[1] + HeartsGame.totalScores[1];
        highScore[2] = HeartsGame.roundScores[2] + HeartsGame.totalScores[2];
        highScore[3] = HeartsGame.roundScores[3] + HeartsGame.totalScores[3];
        c.table.surfaceView.queueEvent(new ShowSubtitlesTask(c.table,c.playerNames, score, highScore));
        if(c.mode==1) {
            try {
                while (c.table.renderer == null || !c.table.renderer.surfaceReady) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } finally {
                c.passDirection = 0;
                c.table.setLocalSeat(c.localSeat);
                c.table.refreshTable();
            }
        } else if(c.mode ==2) {
            try {
                while (c.table.renderer == null || !c.table.renderer.surfaceReady) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } finally {
                c.moveInProgress = false;
                HeartsGame.newRound();
                c.passDirection = (c.passDirection + 1) % 4;
                c.table.refreshTable();
            }
        }
        else if(c.mode ==3) {
            if(c.table.renderer.showPassText) {
                c.table.inputEnabled = true;
            } else {
                HeartsGame.passFromPlayer(c.localSeat, TableView.toCardArray(c.table.renderer.passingCards), c.passDirection);
                int playerCounter = -1;
                HeartsGame.Card[] passCards = null;

                switch (c.passDirection) {
                    case 0:
                        playerCounter = (c.localSeat + 1) % 4;
                        passCards = HeartsGame.passedCards[(c.localSeat + 3) % 4][c.localSeat];
                        break;
                    case 1:
                        playerCounter = (c.localSeat + 3) % 4;
                        passCards = HeartsGame.passedCards[(c.localSeat + 1) % 4][c.localSeat];
                        break;
                    case 2:
                        playerCounter = (c.localSeat + 2) % 4;
                        passCards = HeartsGame.passedCards[playerCounter][c.localSeat];
                        break;
                }
                c.table.dealCards(playerCounter, passCards);
            }
        }
        else if(c.mode ==4) {
            if(c.table.touchController.trickComplete) {
                c.table.inputEnabled = true;
            } else if (HeartsGame.currentPlayer == c.localSeat) {
                List<HeartsGame.Card>localHandCards;
                if(HeartsGame.playedCounts[0]==0) {
                    localHandCards=new ArrayList<>();
                    localHandCards.add(HeartsGame.hands[c.localSeat][0][0]);
                    c.table.surfaceView.queueEvent(new UpdateListRunnable(c.table,localHandCards));
                } else {
                    localHandCards = HeartsGame.legalMoves(c.localSeat);
                    c.table.surfaceView.queueEvent(new UpdateListRunnable(c.table,localHandCards));
                }

            } else {
                int player=HeartsGame.currentPlayer;
                if(HeartsGame.playedCounts[0]==0)
                    HeartsGame.playCard(0, 0);
                else
                    HeartsGame.playAiTurn(3);
                c.table.playCard(player, HeartsGame.trick[player]);
            }
        }
    }
}
