package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/** Plays the given hand card and adds it to the trick on the table. */
public class ApplyMoveTask implements Runnable {
    public final GameManager manager;
    public final HeartsRenderer.HandCard move;

    public ApplyMoveTask(GameManager manager, HeartsRenderer.HandCard move) {
        this.manager = manager; this.move = move;
    }

    @Override
    public void run() {
        HeartsGame.play(move.card);
        manager.view.glView.queueEvent(new AddCardToTrickRunnable(manager.view,move));
    }
}
