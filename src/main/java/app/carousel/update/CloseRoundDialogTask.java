/*
 * Rebuilds the round dialog with both flags false, then posts a TurnAdvanceTask on the
 * controller's worker handler.
 */
package app.carousel.update;

public class CloseRoundDialogTask implements Runnable {
    public final GameView host;

    public CloseRoundDialogTask(GameView host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.renderer.buildRoundDialog(false, false);
        this.host.controller.workerHandler.post(new TurnAdvanceTask(this.host.controller));
    }
}
