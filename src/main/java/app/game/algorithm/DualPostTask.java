package app.game.algorithm;

public class DualPostTask implements Runnable {
    public final GameController c;

    public DualPostTask(GameController c) { this.c = c; }

    @Override
    public void run() {
        c.handler.post(new ResetGameTask(c));
        c.handler.post(new StartGameTask(c));
    }
}
