package app.game.algorithm;

/**
 * Rebuilds the client's seat labels after a seat went to the CPU, then lets the session take
 * messages again.
 */
public class ShowTitlesEnableTask extends ClientShowTitlesTask {
    public final GameController session;

    public ShowTitlesEnableTask(TableView table, String[] names, int[] roundScores, int[] totalScores) {
        super(table, names, roundScores, totalScores);
        session = table.session;
    }

    @Override
    public void run() {
        super.run();
        session.canSelect = true;
    }
}
