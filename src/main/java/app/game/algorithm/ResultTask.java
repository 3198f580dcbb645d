package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ResultTask implements Runnable {
    public final GameController game;
    public final TableRenderer.Card result;
    public ResultTask(GameController game, TableRenderer.Card result) {
        this.game = game;
        this.result = result;
    }
    @Override
    public void run() {
        HeartsGame.playCardOf(result.cardId);
        TableView table = game.game;
        table.glView.queueEvent(new UpdateTrickTask(table, result));
    }
}
