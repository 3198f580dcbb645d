/*
 * Sets the renderer's selectedCard to null through the owning GameScreen, so no card stays
 * selected.
 */
package app.game.algorithm;

/**
 * Clears the renderer's selected card.
 */
public class ClearSelectionRunnable implements Runnable {

    public final GameScreen owner;

    public ClearSelectionRunnable(GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.renderer.selectedCard = null;
    }
}
