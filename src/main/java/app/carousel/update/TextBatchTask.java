package app.carousel.update;

public class TextBatchTask implements Runnable {

    public final GameView host;
    public final String[] texts;
    public final int[] scores;
    public final int[] flags;

    public TextBatchTask(GameView host, String[] texts, int[] scores, int[] flags) {
        this.host = host;
        this.texts = texts;
        this.scores = scores;
        this.flags = flags;
    }

    @Override
    public void run() {
        HeartsRenderer renderer = host.renderer;
        // Rebuilds the per-seat views from the parallel texts, scores and flags arrays, using the
        // renderer's current font size.
        renderer.buildSeatViews(texts, scores, flags, -1, -13147574, renderer.nameTextSize);
    }
}
