package app.game.algorithm;

/**
 * Refreshes the renderer, rebuilds its dialog state with both flags and
 * re-enables input when the reset flag is set.
 */
public class RefreshRunnable implements Runnable {
    public final TableView owner;
    public final boolean resetFlag;
    public final boolean notifyFlag;

    public RefreshRunnable(TableView owner, boolean resetFlag, boolean notifyFlag) {
        this.owner = owner;
        this.resetFlag = resetFlag;
        this.notifyFlag = notifyFlag;
    }

    @Override
    public void run() {
        // Labels are refreshed before the dialog state is rebuilt.
        owner.renderer.createSeatViews();
        owner.renderer.buildDialog(resetFlag, notifyFlag);
        // Input is enabled only when resetFlag is set; otherwise its state is left unchanged.
        if(resetFlag) {
            owner.setInputEnabled(true);
        }
    }
}
