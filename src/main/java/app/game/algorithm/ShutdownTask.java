package app.game.algorithm;

public class ShutdownTask implements Runnable {
    public final GameScreen host;

    public ShutdownTask(GameScreen host) { this.host = host; }

    @Override
    public void run() {
        host.renderer.buildDialog(false, false);
        host.manager.startRound();
    }
}
