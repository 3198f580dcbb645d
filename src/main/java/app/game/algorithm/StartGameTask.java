package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Starts the next round. If the game is over, input is disabled instead
 * and a dialog with the lowest scorers and the local player's standing
 * is posted to the UI.
 */
public class StartGameTask implements Runnable {
    public final GameController c;

    public StartGameTask(GameController c) { this.c = c; }

    @Override
    public void run() {
        c.moveInProgress = false;
        if(HeartsGame.isGameOver()){
            c.canDeal = true;
            c.canRender = true;
            c.mode = 5;
            TableView view=c.table;
            view.setInputEnabled(false);
            int index=HeartsGame.leadStatus(view.seat);
            int[] lowest=HeartsGame.leadingPlayers();
            String[] players=new String[lowest.length];
            boolean local=false;
            for (int j : lowest)
                if (j == view.seat) {
                    local = true;
                    break;
                }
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
            view.mainHandler.post(new RoundResultDialogTask(view,players,index));
        }
        else {
            c.mode = 2;
            HeartsGame.newRound();
            c.canDeal = true;
            c.canRender = true;
            c.canScore = true;
            if (!c.canAdvance()) {
                c.passDirection = (c.passDirection + 1) % 4;
                c.table.refreshTable();
            }
        }
    }
}
