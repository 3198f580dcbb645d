package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Pauses the controller, applies the decoded pass in the current pass
 * direction, then hands the cards the local seat receives to
 * {@code showPassResult}.
 */
public class ReceivedPassRunnable implements Runnable {

    public final GameController session;
    public final GameMessage move;

    public ReceivedPassRunnable(GameController owner, GameMessage move) {
        this.session = owner;
        this.move = move;
    }

    @Override
    public void run() {
        // The controller is paused before the pass is applied.
        session.paused = true;
        HeartsGame.passCards(HeartsGame.decodeHand(move.points), session.passDirection);
        int targetPlayer;
        HeartsGame.Card[] newCards;
        // passDirection: 0 sends to the next seat, 1 to the previous seat,
        // 2 across. Any other value means no pass: target -1 and null cards.
        switch (session.passDirection) {
            case 0:
                targetPlayer = (session.localSeat + 1) % 4;
                // For example, with localSeat 2 and passDirection 0, the target is 3 and
                // newCards is passedCards[1][2].
                newCards = HeartsGame.passedCards[(session.localSeat + 3) % 4][session.localSeat];
                break;
            case 1:
                targetPlayer = (session.localSeat + 3) % 4;
                newCards = HeartsGame.passedCards[(session.localSeat + 1) % 4][session.localSeat];
                break;
            case 2:
                targetPlayer = (session.localSeat + 2) % 4;
                newCards = HeartsGame.passedCards[(session.localSeat + 2) % 4][session.localSeat];
                break;
            default:
                targetPlayer = -1;
                newCards = null;
                break;
        }
        session.table.showPassResult(targetPlayer, newCards);
    }
}
