package app.game.algorithm;

/**
 * Clears the client renderer's selected card.
 */
public class ClearTextTask implements Runnable {
    public final TableView owner;

    public ClearTextTask(TableView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.renderer.selectedCard = null;
    }
}
