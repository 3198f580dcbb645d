package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Resets the table ahead of the next round: clears the pass direction,
 * asks the engine to reset the round, disables input, clears the touch
 * state and queues a {@link ClientClearSelectionTask}.
 */
public class ResetGameTask implements Runnable {
        public final GameController session;

        public ResetGameTask(GameController session) { this.session = session; }

        @Override
        public void run() {
            session.passDirection = -1;
            HeartsGame.newGame();
            session.table.setInputEnabled(false);
            session.table.touchController.phase = TableView.TouchController.PHASE_PASS;
            session.table.touchController.tapped = TableView.TouchController.NONE_SELECTED;
            session.table.touchController.continuePending = false;
            session.table.touchController.trickComplete = false;
            session.table.touchController.canSwap = false;
            session.table.touchController.passReceived = false;
            session.table.surfaceView.queueEvent(new ClientClearSelectionTask(session.table));
        }
    }
