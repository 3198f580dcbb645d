package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ResultTask implements Runnable {
    public final GameController game;
    public final HeartsRenderer.HandCard result;
    public ResultTask(GameController game, HeartsRenderer.HandCard result) {
        this.game = game;
        this.result = result;
    }
    @Override
    public void run() {
        HeartsGame.play(result.card);
        TableView table = game.game;
        table.surfaceView.queueEvent(new UpdateTrickTask(table, result));
    }
}
