/*
 * Passes the table's renderer on, with the names and both score arrays unchanged.
 */
package app.game.algorithm;

/**
 * Rebuilds the client's seat labels.
 */
public class ClientShowTitlesTask extends ShowTitlesTask {

    public ClientShowTitlesTask(TableView table, String[] names, int[] roundScores, int[] totalScores) {
        super(table.renderer, names, roundScores, totalScores);
    }
}
