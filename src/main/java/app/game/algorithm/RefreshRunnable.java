package app.game.algorithm;

/**
 * Refreshes the renderer, rebuilds its dialog state with both flags and
 * re-enables input when the dialog is shown.
 */
public class RefreshRunnable implements Runnable {
    public final TableView owner;
    public final boolean show;
    public final boolean allPointsPlayed;

    public RefreshRunnable(TableView owner, boolean show, boolean allPointsPlayed) {
        this.owner = owner;
        this.show = show;
        this.allPointsPlayed = allPointsPlayed;
    }

    @Override
    public void run() {
        // Labels are refreshed before the dialog state is rebuilt.
        owner.renderer.createSeatViews();
        owner.renderer.buildDialog(show, allPointsPlayed);
        // Input is enabled only when show is set; otherwise its state is left unchanged.
        if(show) {
            owner.setInputEnabled(true);
        }
    }
}
