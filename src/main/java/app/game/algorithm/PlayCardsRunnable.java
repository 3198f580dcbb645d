package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * Hands the given cards to {@link HeartsGame#passFromPlayer} for the current
 * player, then hands the cards the current player receives to
 * {@code dealCards}.
 */
public class PlayCardsRunnable implements Runnable {

    public final GameController game;
    public final HeartsGame.Card[] cards;

    public PlayCardsRunnable(GameController owner, HeartsGame.Card[] cards) {
        this.game = owner;
        this.cards = cards;
    }

    @Override
    public void run() {
        // Same pass mapping as NextPlayerRunnable, but this one does not pause the controller.
        HeartsGame.passFromPlayer(game.currentPlayer, cards, game.startPlayer);
        int targetPlayer;
        HeartsGame.Card[] newCards;
        switch (game.startPlayer) {
            case 0:
                targetPlayer = (game.currentPlayer + 1) % 4;
                newCards = HeartsGame.passedCards[(game.currentPlayer + 3) % 4][game.currentPlayer];
                break;
            // For example, with currentPlayer 1 and startPlayer 1, the target is 0 and newCards is
            // passedCards[2][1].
            case 1:
                targetPlayer = (game.currentPlayer + 3) % 4;
                newCards = HeartsGame.passedCards[(game.currentPlayer + 1) % 4][game.currentPlayer];
                break;
            case 2:
                targetPlayer = (game.currentPlayer + 2) % 4;
                newCards = HeartsGame.passedCards[(game.currentPlayer + 2) % 4][game.currentPlayer];
                break;
            default:
                targetPlayer = -1;
                newCards = null;
                break;
        }
        game.game.dealCards(targetPlayer, newCards);
    }
}
