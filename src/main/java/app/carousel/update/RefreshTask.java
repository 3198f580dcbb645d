/*
 * Refreshes the renderer's display, then rebuilds the round dialog from showDialog and
 * pointsPlayed. When showDialog is false, the input state is left as it was rather than turned
 * off.
 */
package app.carousel.update;

public class RefreshTask implements Runnable {

    public final boolean pointsPlayed;
    public final boolean showDialog;
    public final GameView host;

    public RefreshTask(GameView host, boolean showDialog, boolean pointsPlayed) {
        this.host = host;
        this.showDialog = showDialog;
        this.pointsPlayed = pointsPlayed;
    }

    @Override
    public void run() {
        this.host.renderer.refreshDisplay();
        this.host.renderer.buildRoundDialog(this.showDialog, this.pointsPlayed);
        // Only showDialog enables input. The dialog is built from both flags either way.
        if (this.showDialog) {
            this.host.setInputEnabled(true);
        }
    }
}
