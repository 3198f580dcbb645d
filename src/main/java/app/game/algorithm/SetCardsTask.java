package app.game.algorithm;

import java.util.List;

import cards.hearts.ai.HeartsGame;

/**
 * Offers the host the cards it may play: only these can be picked up, and input is awaited.
 */
public class SetCardsTask implements Runnable {
    public final GameScreen view;
    public final List<HeartsGame.Card> cards;

    public SetCardsTask(GameScreen view, List<HeartsGame.Card> cards) {
        this.view = view;
        this.cards = cards;
    }

    @Override
    public void run() {
        view.renderer.restricted = cards;
        view.setInputEnabled(true);
    }
}
