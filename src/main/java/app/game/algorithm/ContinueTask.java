package app.game.algorithm;

/**
 * Closes the client's round dialog and moves on to the next round, or to the game's end.
 */
public class ContinueTask implements Runnable {
    public final TableView owner;

    public ContinueTask(TableView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.renderer.buildDialog(false, false);
        owner.session.handler.post(new StartGameTask(owner.session));
    }
}
