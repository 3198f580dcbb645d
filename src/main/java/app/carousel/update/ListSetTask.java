package app.carousel.update;

import java.util.List;

public class ListSetTask implements Runnable {
    public final GameView host;
    public final List list;

    public ListSetTask(GameView host, List list) {
        this.host = host;
        this.list = list;
    }

    @Override
    public void run() {
        // The reference itself is stored, not copied, so later changes by the caller show through.
        this.host.renderer.playableCards = this.list;
        this.host.setPaused(true);
    }
}
