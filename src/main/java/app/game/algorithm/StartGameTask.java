/*
 * Runs on the controller's handler right after ResetGameTask when a type-7 message arrives. It
 * clears moveInProgress, then either ends the match with a result dialog on the main handler or
 * opens the next round.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Starts the next round. If the game is over, input is disabled instead
 * and a dialog with the lowest scorers and the local player's standing
 * is posted to the UI.
 */
public class StartGameTask implements Runnable {
    public final GameController session;

    public StartGameTask(GameController session) { this.session = session; }

    @Override
    public void run() {
        session.moveInProgress = false;
        if(HeartsGame.isGameOver()){
            // Reopening canDeal and canRender lets the read loop dispatch again even after the
            // game has ended.
            session.canDeal = true;
            session.canRender = true;
            session.mode = 5;
            TableView view=session.table;
            view.setInputEnabled(false);
            int standing=HeartsGame.leadStatus(view.seat);
            int[] lowest=HeartsGame.leadingPlayers();
            String[] players=new String[lowest.length];
            boolean local=false;
            for (int j : lowest)
                if (j == view.seat) {
                    local = true;
                    break;
                }
            // When the local player is among the lowest scorers, they are listed first as "You"
            // and the others follow in order. For example, with lowest {1, 2} and seat 2, the list
            // is "You" and then the seat-1 name.
            if(local) {
                int counter=1;
                players[0]="You";
                for(int i=0;i<players.length;i++)
                    if(lowest[i]!=view.seat) {
                        players[counter] = view.session.playerNames[lowest[i]];
                        counter++;
                    }
            } else {
                for(int i=0;i<players.length;i++)
                    players[i]=view.session.playerNames[lowest[i]];
            }
            view.mainHandler.post(new RoundResultDialogTask(view,players,standing));
        }
        else {
            session.mode = 2;
            HeartsGame.newRound();
            session.canDeal = true;
            session.canRender = true;
            session.canScore = true;
            // mode is now 2, so awaitsHost reduces to connection.active, and the pass direction
            // advances only when there is no active connection. From -1 it becomes 0, and from 3
            // it wraps to 0.
            if (!session.awaitsHost()) {
                session.passDirection = (session.passDirection + 1) % 4;
                session.table.refreshTable();
            }
        }
    }
}
