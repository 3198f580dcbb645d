package app.carousel.update;

public class RefreshTask implements Runnable {

    public final boolean second;
    public final boolean first;
    public final GameView host;

    public RefreshTask(GameView host, boolean first, boolean second) {
        this.host = host;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        this.host.renderer.refreshDisplay();
        this.host.renderer.buildRoundDialog(this.first, this.second);
        // Only the first flag pauses the view. The dialog is built from both flags either way.
        if (this.first) {
            this.host.setPaused(true);
        }
    }
}
