package app.carousel.update;

public class TextBatchTask implements Runnable {

    public final GameView host;
    public final String[] names;
    public final int[] roundScores;
    public final int[] totalScores;

    public TextBatchTask(GameView host, String[] names, int[] roundScores, int[] totalScores) {
        this.host = host;
        this.names = names;
        this.roundScores = roundScores;
        this.totalScores = totalScores;
    }

    @Override
    public void run() {
        HeartsRenderer renderer = host.renderer;
        // Rebuilds the per-seat views from the parallel names, roundScores and totalScores arrays,
        // using the renderer's current font size.
        renderer.buildSeatViews(names, roundScores, totalScores, 0xffffffff, 0xff37624a, renderer.nameTextSize);
    }
}
