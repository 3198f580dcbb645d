package app.game.algorithm;

import cards.hearts.ai.HeartsGame;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers the opening card to seat 0 when it leads; otherwise, unless the
 * leading seat is flagged in {@link GameManager#active}, plays the opening
 * card for that seat and broadcasts it.
 */
public class PlayCardTask implements Runnable {
    public final GameManager manager;

    public PlayCardTask(GameManager manager) { this.manager = manager; }

    @Override
    public void run() {
        if (HeartsGame.currentPlayer == 0) {
            List<HeartsGame.Card>cards = new ArrayList<>();
            cards.add(HeartsGame.hands[0][0][0]);
            manager.view.glView.queueEvent(new SetCardsTask(manager.view,cards));
        } else {
            int player = HeartsGame.currentPlayer;
            if (!manager.active[player]) {
                HeartsGame.playCard(0, 0);
                manager.view.playCard(player, HeartsGame.trick[player]);
                manager.broadcast(new GameMessage(6, player, -1, null, null, null, null, null, null, HeartsGame.encodeCard(HeartsGame.trick[player])));
            }

        }
    }
}
