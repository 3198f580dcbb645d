package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Resets the table ahead of the next round: clears the start player,
 * asks the engine to reset the round, disables input, clears the touch
 * state and queues a {@link ClearTextTask}.
 */
public class ResetGameTask implements Runnable {
        public final GameController c;

        public ResetGameTask(GameController c) { this.c = c; }

        @Override
        public void run() {
            c.startPlayer = -1;
            HeartsGame.resetRound();
            c.game.setInputEnabled(false);
            c.game.touchController.phase = 0;
            c.game.touchController.dragState = 0;
            c.game.touchController.dragging = false;
            c.game.touchController.blocked = false;
            c.game.touchController.canSwap = false;
            c.game.touchController.cancelled = false;
            c.game.glView.queueEvent(new ClearTextTask(c.game));
        }
    }
