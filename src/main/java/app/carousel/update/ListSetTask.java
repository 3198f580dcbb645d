/*
 * Hands the playable-card list to the renderer, and only then enables input, so the list is set
 * before input turns on.
 */
package app.carousel.update;

import java.util.List;

public class ListSetTask implements Runnable {
    public final GameView host;
    public final List playableCards;

    public ListSetTask(GameView host, List playableCards) {
        this.host = host;
        this.playableCards = playableCards;
    }

    @Override
    public void run() {
        this.host.renderer.playableCards = this.playableCards;
        this.host.setInputEnabled(true);
    }
}
