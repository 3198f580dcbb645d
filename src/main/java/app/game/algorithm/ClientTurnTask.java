package app.game.algorithm;

import cards.hearts.ai.HeartsGame;
import java.util.List;

/**
 * Runs one step of a game turn. At the start of a trick the displayed
 * scores are refreshed. While {@link GameController#moveInProgress} is set,
 * the round is either finished or the next card is played; otherwise the
 * local player is offered the legal cards, or a card is played for the
 * current seat, and {@link GameController#canRender} is set again.
 */
public class ClientTurnTask implements Runnable{
    public final GameController session;

    public ClientTurnTask(GameController session) { this.session = session; }

    @Override
    public void run() {
        if(HeartsGame.trickSize==0) {
            int score[] = new int[4], totalScore[] = new int[4];
            score[0] = HeartsGame.roundScores[0];
            score[1] = HeartsGame.roundScores[1];
            score[2] = HeartsGame.roundScores[2];
            score[3] = HeartsGame.roundScores[3];
            totalScore[0]=HeartsGame.roundScores[0]+HeartsGame.totalScores[0];
            totalScore[1]=HeartsGame.roundScores[1]+HeartsGame.totalScores[1];
            totalScore[2]=HeartsGame.roundScores[2]+HeartsGame.totalScores[2];
            totalScore[3]=HeartsGame.roundScores[3]+HeartsGame.totalScores[3];
            session.table.surfaceView.queueEvent(new ClientShowTitlesTask(session.table,session.playerNames, score,totalScore));
            session.moveInProgress = HeartsGame.winsRemainingTricks();
        }
        if(session.moveInProgress) {
            // Tested before the scores are added: a moon shot changes the round scores.
            boolean allPointsTaken = HeartsGame.allPointsTaken();
            if(allPointsTaken || HeartsGame.handSize(HeartsGame.currentPlayer) == 0) {
                session.canDeal=false;
                HeartsGame.addRoundScores();
                if(allPointsTaken) {
                    session.table.touchController.continuePending = true;
                    session.table.surfaceView.queueEvent(new RefreshRunnable(session.table,true,true));
                } else {
                    session.table.touchController.continuePending = true;
                    session.table.surfaceView.queueEvent(new RefreshRunnable(session.table,true,false));
                }
            } else if(HeartsGame.handSize(HeartsGame.currentPlayer) != 0) {
                    int player=HeartsGame.currentPlayer;
                    HeartsGame.Card card= HeartsGame.playAutoMove();
                    session.table.playCard(player,card);
            }
        } else {
            if(HeartsGame.currentPlayer == session.localSeat) {
                List<HeartsGame.Card>  legalHandList= HeartsGame.legalMoves(session.localSeat);
                session.table.surfaceView.queueEvent(new UpdateListRunnable(session.table,legalHandList));
            } else if(!session.awaitsHost()) {
                int player=HeartsGame.currentPlayer;
                HeartsGame.playAiTurn(3);
                session.table.playCard(player, HeartsGame.trick[player]);
            }
            session.canRender = true;
        }
    }
}
