package app.game.algorithm;

/**
 * Rebuilds the client's seat labels.
 */
public class ShowSubtitlesTask extends ShowTitlesTask {

    public ShowSubtitlesTask(TableView table, String[] names, int[] roundScores, int[] totalScores) {
        super(table.renderer, names, roundScores, totalScores);
    }
}
