package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class SendMessageTask implements Runnable {
    public final GameController game;
    public final GameMessage message;
    public SendMessageTask(GameController game, GameMessage message) {
        this.game = game;
        this.message = message;
    }
    @Override
    public void run() {
        HeartsGame.play(HeartsGame.decodeCard(message.card));
        TableView table = game.game;
        table.playCard(message.seat, HeartsGame.decodeCard(message.card));
    }
}
