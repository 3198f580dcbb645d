/*
 * Host step run after each play: it either finishes a round whose remaining tricks are settled, or
 * starts the next turn.
 */
package app.game.algorithm;

import java.util.List;

import cards.hearts.ai.HeartsGame;

public class TurnTask implements Runnable {
    public final GameManager manager;
    public TurnTask(GameManager manager) {
        this.manager = manager;
    }
    @Override
    public void run() {
        // At the start of each trick the scores are refreshed and dealing records whether the
        // remaining tricks are already settled.
        if (HeartsGame.trickSize == 0) {
            manager.updateTable();

            manager.dealing = HeartsGame.winsRemainingTricks();
        }

        // While dealing, each run plays one automatic card. Once all points are taken or the
        // current player's hand is empty, the round scores are added and the round-end task is
        // queued; its last argument is true when all points were taken. dialogPending makes
        // MessageDispatchTask hold client messages while that dialog is up.
        if (manager.dealing) {
            // Tested before the scores are added: a moon shot changes the round scores.
            boolean allPointsTaken = HeartsGame.allPointsTaken();
            if(!allPointsTaken && HeartsGame.handSize(HeartsGame.currentPlayer) != 0) {
                if (HeartsGame.handSize(HeartsGame.currentPlayer) != 0) {
                    int p = HeartsGame.currentPlayer;
                    HeartsGame.Card card = HeartsGame.playAutoMove();
                    manager.view.playCard(p, card);
                }
            } else {
                HeartsGame.addRoundScores();
                if(allPointsTaken) {
                    manager.view.touchListener.dialogPending = true;
                    manager.view.glView.queueEvent(new FinishRoundTask(manager.view, true, true));
                } else {
                    manager.view.touchListener.dialogPending = true;
                    manager.view.glView.queueEvent(new FinishRoundTask(manager.view, true, false));
                }
            }
        } else {
            // If the host is to move it is offered its legal cards; a CPU seat is played and
            // broadcast; a remote human seat gets nothing here and is waited for.
            int idx = HeartsGame.currentPlayer;
            if (idx == 0) {
                List<HeartsGame.Card> legal = HeartsGame.legalMoves(0);
                manager.view.glView.queueEvent(new SetCardsTask(manager.view, legal));
            } else if(!manager.active[idx]) {
                HeartsGame.playAiTurn(3);
                manager.view.playCard(idx, HeartsGame.trick[idx]);

                manager.broadcast(new GameMessage(6, idx, -1,
                        null, null, null, null,
                        null, null, HeartsGame.encodeCard(HeartsGame.trick[idx])));
            }
            // Setting waiting lets MessageDispatchTask apply the next client message.
            manager.waiting = true;
        }
    }
}
