package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ResultTask implements Runnable {
    public final GameController session;
    public final HeartsRenderer.HandCard result;
    public ResultTask(GameController session, HeartsRenderer.HandCard result) {
        this.session = session;
        this.result = result;
    }
    @Override
    public void run() {
        HeartsGame.play(result.card);
        TableView table = session.table;
        table.surfaceView.queueEvent(new UpdateTrickTask(table, result));
    }
}
