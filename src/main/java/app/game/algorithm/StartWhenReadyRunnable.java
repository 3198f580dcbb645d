package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Re-posts itself every 10 ms until the renderer's surface is ready, then
 * advances the pass direction, sets the mode, installs the dealt cards,
 * refreshes the table and allows dealing.
 */
public class StartWhenReadyRunnable implements Runnable {

    public final GameController game;
    public final GameMessage move;

    public StartWhenReadyRunnable(GameController owner, GameMessage move) {
        this.game = owner;
        this.move = move;
    }

    @Override
    public void run() {
        // Checks again every 10 ms with no limit until the renderer exists and its surface is
        // ready.
        if(game.game.renderer == null || (game.game.renderer != null && !game.game.renderer.surfaceReady)) {
            game.handler.postDelayed(this, 10);
            return;
        }
        // passDirection cycles 0 to 3. mode is 4 only when it lands on 3, otherwise 3.
        game.passDirection = (game.passDirection + 1) % 4;
        if(game.passDirection != 3) {
            game.mode = 3;
        } else {
            game.mode = 4;
        }
        // handCounts and hands must be set before findTwoOfClubs runs on them.
        HeartsGame.handCounts = move.cards;

        HeartsGame.hands = HeartsGame.decodeHands(move.cardSets);

        HeartsGame.findTwoOfClubs();
        game.game.refreshTable();
        game.canDeal = true;
    }
}
