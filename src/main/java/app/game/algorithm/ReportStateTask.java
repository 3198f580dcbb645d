/*
 * Sends the current scores to the table. Each seat gets its round score and a running total of
 * that round score plus its stored total; for example, 5 and 40 give 45. These are queued, with
 * the roster names, onto the surface view's thread.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ReportStateTask implements Runnable {
    public final GameController session;

    public ReportStateTask(GameController session) { this.session = session; }

    @Override
    public void run() {
        int score[] = new int[4], totalScore[] = new int[4];
        score[0] = HeartsGame.roundScores[0];
        score[1] = HeartsGame.roundScores[1];
        score[2] = HeartsGame.roundScores[2];
        score[3] = HeartsGame.roundScores[3];
        totalScore[0] = HeartsGame.roundScores[0] + HeartsGame.totalScores[0];
        totalScore[1] = HeartsGame.roundScores[1] + HeartsGame.totalScores[1];
        totalScore[2] = HeartsGame.roundScores[2] + HeartsGame.totalScores[2];
        totalScore[3] = HeartsGame.roundScores[3] + HeartsGame.totalScores[3];
        session.table.surfaceView.queueEvent(new ShowTitlesEnableTask(session.table,session.playerNames, score, totalScore));
    }
}
