package app.game.algorithm;

public class SetReadyTask implements Runnable {
    public final GameController c;

    public SetReadyTask(GameController c) { this.c = c; }

    @Override
    public void run() {
        c.mode = 2;
        c.canSelect = true;
    }
}
