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
    public final GameManager s;

    public StartPlayTask(GameManager s) { this.s = s; }

    @Override
    public void run() {
        s.phase = 2;
        s.hands = new HeartsGame.Card[4][];
        HeartsGame.findTwoOfClubs();
        s.view.touchListener.mode = 1;
        if (HeartsGame.currentPlayer == 0) {
            List<HeartsGame.Card> cards = new ArrayList<>();
            cards.add(HeartsGame.hands[0][0][0]);
            s.view.glView.queueEvent(new SetCardsTask(s.view,cards));
        } else {
            int player = HeartsGame.currentPlayer;
            if (!s.active[player]) {
                HeartsGame.playCard(0, 0);
                s.view.playCard(player, HeartsGame.trick[player]);
                s.broadcast(new GameMessage(6, player, -1, null, null, null, null, null, null, HeartsGame.encodeCard(HeartsGame.trick[player])));
            }
        }
        s.waiting = true;
    }
}
