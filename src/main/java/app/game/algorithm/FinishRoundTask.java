package app.game.algorithm;

public class FinishRoundTask implements Runnable {
    public final GameScreen host;
    public final boolean reset, animate;

    public FinishRoundTask(GameScreen host, boolean reset, boolean animate) {
        this.host = host;
        this.reset = reset;
        this.animate = animate;
    }

    @Override
    public void run() {
        host.renderer.createSeatViews();
        host.renderer.buildDialog(reset, animate);
        if (reset) host.setInputEnabled(true);
    }
}
