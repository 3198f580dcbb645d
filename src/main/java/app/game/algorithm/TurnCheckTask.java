/*
 * Client-side turn step. On the local seat's turn it queues the playable cards for display, with
 * only hands[localSeat][0][0] offered for the first play of the round. On another seat's turn,
 * unless the host's message is still awaited, it plays that seat's card locally with playCard(0,
 * 0) and shows it.
 */
package app.game.algorithm;

import java.util.ArrayList;

import cards.hearts.ai.HeartsGame;

public class TurnCheckTask implements Runnable {
    public final GameController controller;
    public TurnCheckTask(GameController controller) { this.controller = controller; }
    @Override
    public void run() {
        if (HeartsGame.currentPlayer == controller.localSeat) {
            ArrayList<HeartsGame.Card> cards = new ArrayList<HeartsGame.Card>();
            TableView table = controller.table;
            if (HeartsGame.playedCounts[0] == 0)
                cards.add(HeartsGame.hands[controller.localSeat][0][0]);
            else
                cards.addAll(HeartsGame.legalMoves(controller.localSeat));
            table.surfaceView.queueEvent(new UpdateListRunnable(table, cards));
        } else if (!controller.awaitsHost()) {
            int p = HeartsGame.currentPlayer;
            HeartsGame.playCard(0, 0);
            controller.table.playCard(p, HeartsGame.trick[p]);
        }
    }
}
