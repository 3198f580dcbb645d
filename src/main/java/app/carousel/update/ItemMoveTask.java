package app.carousel.update;

import app.carousel.update.HeartsRenderer.Card;
import app.util.BufferUtil;

/**
 * Runs when the local player plays a card. It moves the card from seat 0's hand into the trick and
 * sets new targets for the rest of the hand.
 */
public class ItemMoveTask implements Runnable {

    public final Card playedCard;
    public final GameView host;

    public ItemMoveTask(GameView host, Card playedCard) {
        this.host = host;
        this.playedCard = playedCard;
    }

    @Override
    public void run() {
        HeartsRenderer renderer = host.renderer;
        renderer.animationStart = System.currentTimeMillis();
        renderer.dropZoneVisible = false;
        // The pose is captured before the hand is laid out again, so the trick animation starts
        // from where the card was.
        renderer.playedFrom = new float[]{playedCard.x, playedCard.y, playedCard.rotation};
        renderer.hands.get(0).remove(playedCard);
        renderer.trickCards.add(playedCard);
        renderer.trickSeats.add(renderer.seat);
        // Start poses follow the order of hands.get(0), so index i in the start and target
        // lists refers to the same card.
        renderer.handFrom.get(0).clear();
        for (Card card : renderer.hands.get(0)) {
            renderer.handFrom.get(0).add(new float[]{card.x, card.y, card.rotation});
        }
        renderer.handTo.get(0).clear();
        int localSize = renderer.hands.get(0).size();
        // Lay the remaining cards out side by side, or spread them over the available width when they don't fit
        if (localSize < (1.0f - renderer.margin) * 2.0f / renderer.cardWidth) {
            for (int i = 0; i < localSize; i++) {
                // This centres the row. With 3 cards the offsets are -1, 0 and 1 card widths.
                float localX = ((1.0f - localSize) / 2.0f + i) * renderer.cardWidth;
                float localY = -renderer.aspectRatio + renderer.barHeight + renderer.cardHeight / 2.0f;
                renderer.handTo.get(0).add(new float[]{localX, localY, 0});
            }
        } else {
            float maxRange = (1.0f - renderer.margin) * 2 - renderer.cardWidth;
            for (int i = 0; i < localSize; i++) {
                float localX = BufferUtil.interpolate(i * 1.0f, localSize - 1, maxRange, -maxRange / 2);
                float localY = -renderer.aspectRatio + renderer.barHeight + renderer.cardHeight / 2.0f;
                renderer.handTo.get(0).add(new float[]{localX, localY, 0});
            }
        }
    }
}
