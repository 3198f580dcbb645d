package app.game.algorithm;

import cards.hearts.ai.HeartsGame;
import java.util.ArrayList;
import java.util.List;

/**
 * Enters the play phase. When seat 0 leads, its opening card is offered
 * on the table; otherwise, unless the leading seat is flagged in
 * {@link GameManager#active}, the opening card is played for that seat
 * and broadcast. Finally the manager is marked as waiting.
 */
public class StartPlayTask implements Runnable {
    public final GameManager manager;

    public StartPlayTask(GameManager manager) { this.manager = manager; }

    @Override
    public void run() {
        manager.phase = 2;
        manager.passes = new HeartsGame.Card[4][];
        HeartsGame.findTwoOfClubs();
        manager.view.touchListener.mode = 1;
        if (HeartsGame.currentPlayer == 0) {
            List<HeartsGame.Card> cards = new ArrayList<>();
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
        manager.waiting = true;
    }
}
