/*
 * Applies a card received in a message: it is played in the engine first, then shown on the table
 * for message.seat.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ClientRemoteCardTask implements Runnable {
    public final GameController session;
    public final GameMessage message;
    public ClientRemoteCardTask(GameController session, GameMessage message) {
        this.session = session;
        this.message = message;
    }
    @Override
    public void run() {
        HeartsGame.play(HeartsGame.decodeCard(message.card));
        session.table.playCard(message.seat, HeartsGame.decodeCard(message.card));
    }
}
