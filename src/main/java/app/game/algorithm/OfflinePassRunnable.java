package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Hands the given cards to {@link HeartsGame#passFromPlayer} for the local
 * seat, then hands the cards the local seat receives to
 * {@code showPassResult}.
 */
public class OfflinePassRunnable implements Runnable {

    public final GameController session;
    public final HeartsGame.Card[] cards;

    public OfflinePassRunnable(GameController owner, HeartsGame.Card[] cards) {
        this.session = owner;
        this.cards = cards;
    }

    @Override
    public void run() {
        // Same pass mapping as ReceivedPassRunnable, but this one does not pause the controller.
        HeartsGame.passFromPlayer(session.localSeat, cards, session.passDirection);
        int targetPlayer;
        HeartsGame.Card[] newCards;
        switch (session.passDirection) {
            case 0:
                targetPlayer = (session.localSeat + 1) % 4;
                newCards = HeartsGame.passedCards[(session.localSeat + 3) % 4][session.localSeat];
                break;
            // For example, with localSeat 1 and passDirection 1, the target is 0 and newCards is
            // passedCards[2][1].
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
