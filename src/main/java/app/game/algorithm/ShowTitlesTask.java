package app.game.algorithm;

import android.graphics.Color;

/**
 * Rebuilds the four seat labels: name, round score and total score.
 */
public class ShowTitlesTask implements Runnable {
    public final HeartsRenderer renderer;
    public final String[] names;
    public final int[] roundScores, totalScores;

    public ShowTitlesTask(GameScreen view, String[] names, int[] roundScores, int[] totalScores) {
        this(view.renderer, names, roundScores, totalScores);
    }

    ShowTitlesTask(HeartsRenderer renderer, String[] names, int[] roundScores, int[] totalScores) {
        this.renderer = renderer;
        this.names = names;
        this.roundScores = roundScores;
        this.totalScores = totalScores;
    }

    @Override
    public void run() {
        // The label background is the table green, as in createSeatViews.
        renderer.layoutSeatViews(names, roundScores, totalScores, Color.WHITE, 0xFF37624A, renderer.fontSize);
    }
}
