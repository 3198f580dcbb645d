/*
 * Starts trick play by setting mode 4 and the play touch phase, then either offers the local
 * player one card or plays the lead for another seat, and finally unpauses and sets canPass.
 */
package app.game.algorithm;

import java.util.ArrayList;

import cards.hearts.ai.HeartsGame;

public class ClientStartPlayTask implements Runnable {
    public final GameController controller;
    public ClientStartPlayTask(GameController controller) { this.controller = controller; }
    @Override
    public void run() {
        controller.mode = 4;
        HeartsGame.findTwoOfClubs();
        controller.table.touchController.phase = TableView.TouchController.PHASE_PLAY;
        if (HeartsGame.currentPlayer == controller.localSeat) {
            ArrayList<HeartsGame.Card> cards = new ArrayList<HeartsGame.Card>();
            TableView table = controller.table;
            // Only hands[localSeat][0][0] is offered, the same single-card choice
            // ContinueOfflineTask makes when seat 0 has played nothing.
            cards.add(HeartsGame.hands[controller.localSeat][0][0]);
            table.surfaceView.queueEvent(new UpdateListRunnable(table, cards));
        } else if (!controller.awaitsHost()) {
            int p = HeartsGame.currentPlayer;
            HeartsGame.playCard(0, 0);
            controller.table.playCard(p, HeartsGame.trick[p]);
        }
        controller.paused = false;
        controller.canPass = true;
    }
}
