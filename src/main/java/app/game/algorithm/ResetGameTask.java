package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Resets the table ahead of the next round: clears the pass direction,
 * asks the engine to reset the round, disables input, clears the touch
 * state and queues a {@link ClientClearSelectionTask}.
 */
public class ResetGameTask implements Runnable {
        public final GameController c;

        public ResetGameTask(GameController c) { this.c = c; }

        @Override
        public void run() {
            c.passDirection = -1;
            HeartsGame.newGame();
            c.table.setInputEnabled(false);
            c.table.touchController.phase = TableView.TouchController.PHASE_PASS;
            c.table.touchController.tapped = TableView.TouchController.NONE_SELECTED;
            c.table.touchController.continuePending = false;
            c.table.touchController.trickComplete = false;
            c.table.touchController.canSwap = false;
            c.table.touchController.passReceived = false;
            c.table.surfaceView.queueEvent(new ClientClearSelectionTask(c.table));
        }
    }
