package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Resets the table ahead of the next round: clears the pass direction,
 * asks the engine to reset the round, disables input, clears the touch
 * state and queues a {@link ClearTextTask}.
 */
public class ResetGameTask implements Runnable {
        public final GameController c;

        public ResetGameTask(GameController c) { this.c = c; }

        @Override
        public void run() {
            c.passDirection = -1;
            HeartsGame.newGame();
            c.game.setInputEnabled(false);
            c.game.touchController.phase = 0;
            c.game.touchController.tapped = 0;
            c.game.touchController.continuePending = false;
            c.game.touchController.trickComplete = false;
            c.game.touchController.canSwap = false;
            c.game.touchController.passReceived = false;
            c.game.surfaceView.queueEvent(new ClearTextTask(c.game));
        }
    }
