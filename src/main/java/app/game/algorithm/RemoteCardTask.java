package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/** Plays the card carried by a received message for the message's seat. */
public class RemoteCardTask implements Runnable {
    public final GameManager manager;
    public final GameMessage action;

    public RemoteCardTask(GameManager manager, GameMessage action) {
        this.manager = manager; this.action = action;
    }

    @Override
    public void run() {
        HeartsGame.play(HeartsGame.decodeCard(action.card));
        manager.view.playCard(action.seat, HeartsGame.decodeCard(action.card));
    }
}
