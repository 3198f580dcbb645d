/*
 * Rebuilds the seat views and the round dialog on the screen's renderer, and turns input back on
 * only when the dialog is shown.
 */
package app.game.algorithm;

public class FinishRoundTask implements Runnable {
    public final GameScreen host;
    public final boolean show, allPointsPlayed;

    public FinishRoundTask(GameScreen host, boolean show, boolean allPointsPlayed) {
        this.host = host;
        this.show = show;
        this.allPointsPlayed = allPointsPlayed;
    }

    @Override
    public void run() {
        host.renderer.createSeatViews();
        host.renderer.buildDialog(show, allPointsPlayed);
        if (show) host.setInputEnabled(true);
    }
}
