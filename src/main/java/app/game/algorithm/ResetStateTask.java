package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ResetStateTask implements Runnable {
    public final GameManager s;

    public ResetStateTask(GameManager s) { this.s = s; }

    @Override
    public void run() {
        s.dealer = -1;
        HeartsGame.newGame();

        // Reset touch state, disable input, and clear the selected card
        s.view.setInputEnabled(false);
        s.view.touchListener.mode = 0;
        s.view.touchListener.dragStage = 0;
        s.view.touchListener.dialogPending = false;
        s.view.touchListener.trickComplete = false;
        s.view.touchListener.canSwap = false;
        s.view.touchListener.passReceived = false;
        s.view.glView.queueEvent(new ClearSelectionRunnable(s.view));
    }
}
