/*
 * Clears the pass direction, calls HeartsGame.newGame and returns the GameManager view to an idle
 * state with input disabled.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ResetStateTask implements Runnable {
    public final GameManager manager;

    public ResetStateTask(GameManager manager) { this.manager = manager; }

    @Override
    public void run() {
        manager.passDirection = -1;
        HeartsGame.newGame();

        // Reset touch state, disable input, and clear the selected card
        manager.view.setInputEnabled(false);
        // Every touch flag is zeroed, because a pending continue, trick, swap or pass would
        // otherwise carry over into the new hand.
        manager.view.touchListener.mode = 0;
        manager.view.touchListener.dragStage = 0;
        manager.view.touchListener.dialogPending = false;
        manager.view.touchListener.trickComplete = false;
        manager.view.touchListener.canSwap = false;
        manager.view.touchListener.passReceived = false;
        manager.view.glView.queueEvent(new ClearSelectionRunnable(manager.view));
    }
}
