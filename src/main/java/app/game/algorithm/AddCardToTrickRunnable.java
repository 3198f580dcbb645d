package app.game.algorithm;

import app.util.BufferUtil;

/**
 * Moves a card from seat 0's hand into the trick: records the card's start
 * position and time for the fly animation, then stores the current and the
 * re-centred target positions of the cards left in the hand.
 */
public class AddCardToTrickRunnable implements Runnable {

    public final GameScreen owner;
    public final HeartsRenderer renderer;
    public final HeartsRenderer.HandCard card;

    public AddCardToTrickRunnable(GameScreen owner, HeartsRenderer.HandCard card) {
        this.owner = owner;
        this.renderer = owner.renderer;
        this.card = card;
    }

    /** The client's {@link UpdateTrickTask} has no GameScreen, only its TableView's renderer. */
    AddCardToTrickRunnable(HeartsRenderer renderer, HeartsRenderer.HandCard card) {
        this.owner = null;
        this.renderer = renderer;
        this.card = card;
    }

    @Override
    public void run() {
        // The fly timer restarts and the felt is hidden before the card changes lists.
        renderer.animStartTime = System.currentTimeMillis();
        renderer.feltVisible = false;
        // Saves the card's position before it leaves the hand; it is where the flight starts.
        renderer.trickTarget = new float[]{card.posX, card.posY, card.angle};
        renderer.seatHands.get(0).remove(card);
        renderer.trickCards.add(card);
        // trickSeats runs in parallel with trickCards, one seat per played card.
        renderer.trickSeats.add(renderer.seatIndex);

        // Start positions are taken after the removal, so they line up one to one with the cards
        // left.
        renderer.startPositions.get(0).clear();
        for (HeartsRenderer.HandCard handCard : renderer.seatHands.get(0)) {
            renderer.startPositions.get(0).add(new float[]{handCard.posX, handCard.posY, handCard.angle});
        }

        renderer.endPositions.get(0).clear();
        int count = renderer.seatHands.get(0).size();
        float span;
        float xPos;
        // Same seat 0 layout as LayoutHandRunnable. Change both together, or cards will slide to
        // the wrong spot.
        if (count < 2f * (1f - renderer.margin) / (renderer.cardWidth)) {
            for (int j = 0; j < count; j++) {
                xPos = (1f - count) / 2f + j;
                xPos *= renderer.cardWidth;
                float yPos = -renderer.aspectRatio + renderer.rowInset;
                yPos += renderer.cardHeight / 2f;
                renderer.endPositions.get(0).add(new float[]{xPos, yPos, 0f});
            }
        } else {
            span = 2f * (1f - renderer.margin) - renderer.cardWidth;
            for (int j = 0; j < count; j++) {
                xPos = BufferUtil.interpolate(j, count - 1, span, -(span / 2f));
                float yPos = -renderer.aspectRatio + renderer.rowInset;
                yPos += renderer.cardHeight / 2f;
                renderer.endPositions.get(0).add(new float[]{xPos, yPos, 0f});
            }
        }
    }
}
