package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Pauses the controller, applies the decoded pass in the current pass
 * direction, then hands the cards the local seat receives to
 * {@code dealCards}.
 */
public class NextPlayerRunnable implements Runnable {

    public final GameController game;
    public final GameMessage move;

    public NextPlayerRunnable(GameController owner, GameMessage move) {
        this.game = owner;
        this.move = move;
    }

    @Override
    public void run() {
        // The controller is paused before the pass is applied.
        game.paused = true;
        HeartsGame.passCards(HeartsGame.decodeHand(move.points), game.passDirection);
        int targetPlayer;
        HeartsGame.Card[] newCards;
        // passDirection: 0 sends to the next seat, 1 to the previous seat,
        // 2 across. Any other value means no pass: target -1 and null cards.
        switch (game.passDirection) {
            case 0:
                targetPlayer = (game.localSeat + 1) % 4;
                // For example, with localSeat 2 and passDirection 0, the target is 3 and
                // newCards is passedCards[1][2].
                newCards = HeartsGame.passedCards[(game.localSeat + 3) % 4][game.localSeat];
                break;
            case 1:
                targetPlayer = (game.localSeat + 3) % 4;
                newCards = HeartsGame.passedCards[(game.localSeat + 1) % 4][game.localSeat];
                break;
            case 2:
                targetPlayer = (game.localSeat + 2) % 4;
                newCards = HeartsGame.passedCards[(game.localSeat + 2) % 4][game.localSeat];
                break;
            default:
                targetPlayer = -1;
                newCards = null;
                break;
        }
        game.game.dealCards(targetPlayer, newCards);
    }
}
