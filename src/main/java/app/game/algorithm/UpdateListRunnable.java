package app.game.algorithm;

import java.util.List;

/**
 * Installs a new allowed-cards list on the renderer and re-enables input.
 */
public class UpdateListRunnable implements Runnable {
    public final TableView owner;
    public final List list;

    public UpdateListRunnable(TableView owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        // Input is turned back on only after the new list is in place, so touches are checked
        // against it.
        owner.renderer.restricted = list;
        owner.setInputEnabled(true);
    }
}
