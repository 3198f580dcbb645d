package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/** Plays the given hand card and adds it to the trick on the table. */
public class ApplyMoveTask implements Runnable {
    public final GameManager s;
    public final HeartsRenderer.HandCard move;

    public ApplyMoveTask(GameManager s, HeartsRenderer.HandCard move) {
        this.s = s; this.move = move;
    }

    @Override
    public void run() {
        HeartsGame.play(move.card);
        s.view.glView.queueEvent(new AddCardToTrickRunnable(s.view,move));
    }
}
