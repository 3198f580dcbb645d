package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Re-posts itself every 10 ms until the renderer's surface is ready, then
 * advances the pass direction, sets the mode, installs the dealt cards,
 * refreshes the table and allows dealing.
 */
public class StartWhenReadyRunnable implements Runnable {

    public final GameController session;
    public final GameMessage move;

    public StartWhenReadyRunnable(GameController owner, GameMessage move) {
        this.session = owner;
        this.move = move;
    }

    @Override
    public void run() {
        // Checks again every 10 ms with no limit until the renderer exists and its surface is
        // ready.
        if(session.table.renderer == null || (session.table.renderer != null && !session.table.renderer.surfaceReady)) {
            session.handler.postDelayed(this, 10);
            return;
        }
        // passDirection cycles 0 to 3. mode is 4 only when it lands on 3, otherwise 3.
        session.passDirection = (session.passDirection + 1) % 4;
        if(session.passDirection != 3) {
            session.mode = 3;
        } else {
            session.mode = 4;
        }
        // handCounts and hands must be set before findTwoOfClubs runs on them.
        HeartsGame.handCounts = move.cards;

        HeartsGame.hands = HeartsGame.decodeHands(move.cardSets);

        HeartsGame.findTwoOfClubs();
        session.table.refreshTable();
        session.canDeal = true;
    }
}
