package app.game.algorithm;

/**
 * The client's own card flies from its hand into the trick, as on the host.
 */
public class UpdateTrickTask extends AddCardToTrickRunnable {

    public UpdateTrickTask(TableView table, HeartsRenderer.HandCard card) {
        super(table.renderer, card);
    }
}
