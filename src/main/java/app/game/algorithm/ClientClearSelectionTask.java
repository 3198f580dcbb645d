/*
 * Changes only that one field of the given table's renderer; hands and trick are left untouched.
 */
package app.game.algorithm;

/**
 * Clears the client renderer's selected card.
 */
public class ClientClearSelectionTask implements Runnable {
    public final TableView owner;

    public ClientClearSelectionTask(TableView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.renderer.selectedCard = null;
    }
}
