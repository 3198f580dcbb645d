/*
 * Rebuilds every hand on the table from the dealt cards and counts. run() first empties the trick,
 * the selection and the start and end positions of all four seats, then fills seatHands 0 to 3 in
 * order. Screen seat k holds player (seatIndex + k) % 4, whose card count comes from
 * HeartsRenderer.rowTotal. It ends by building the pass arrow, then either re-enables input or
 * queues a PlayCardTask.
 */
package app.game.algorithm;

import app.util.BufferUtil;
import cards.hearts.ai.HeartsGame;

/**
 * Clears the trick and animation state and lays out the four hands: seat 0
 * face up, the other three seats face down. Then builds the pass arrow for
 * the pass direction and either resumes play or, when it is 3, posts a
 * {@link PlayCardTask}.
 */
public class LayoutHandRunnable implements Runnable {

    public final GameScreen owner;
    /**
     * cards and counts are only read: rowTotal gives each seat's count, and pickCard draws seat
     * 0's j-th card from them.
     */
    public final HeartsGame.Card[][][] cards;
    public final int[][] counts;

    public LayoutHandRunnable(GameScreen owner, HeartsGame.Card[][][] cards, int[][] counts) {
        this.owner = owner;
        this.cards = cards;
        this.counts = counts;
    }

    @Override
    public void run() {
        // The previous hand's trick, selection and position lists are emptied before rebuilding,
        // so nothing from that hand is left for the renderer to draw or animate.
        owner.renderer.trickCards.clear();
        owner.renderer.trickSeats.clear();
        owner.renderer.createSeatViews();

        owner.renderer.selectedCard = null;
        for (int i = 0; i < 4; i++) {
            owner.renderer.startPositions.get(i).clear();
            owner.renderer.endPositions.get(i).clear();
        }

        // Seat 0 takes player seatIndex's count, and each card comes from pickCard by its position
        // j and gets its own texture from textureFor.
        owner.renderer.seatHands.get(0).clear();
        int count = HeartsRenderer.rowTotal(counts, owner.renderer.seatIndex);
        HeartsGame.Card card;
        float span;
        float xPos;
        // If the cards fit edge to edge within 2 * (1 - margin), their centres sit one card width
        // apart around 0. For 5 cards the offsets are -2, -1, 0, 1, 2 card widths. Otherwise they
        // overlap across the span.
        if (count < 2f * (1f - owner.renderer.margin) / (owner.renderer.cardWidth)) {
            for (int j = 0; j < count; j++) {
                xPos = (1f - count) / 2f + j;
                xPos *= owner.renderer.cardWidth;
                // yPos is the same for every card: the bottom edge -aspectRatio is raised by
                // rowInset, and then by half a card height so the card centre sits above that
                // line.
                float yPos = -owner.renderer.aspectRatio + owner.renderer.rowInset;
                yPos += owner.renderer.cardHeight / 2f;
                card = owner.renderer.pickCard(cards, counts, j);
                owner.renderer.seatHands.get(0).add(new HeartsRenderer.HandCard(xPos, yPos, 0, card, owner.renderer.textureFor(card)));
            }
        } else {
            // span is the row width minus one card width, the room left for card centres. With
            // margin 0.05 and cardWidth 0.2 the fit limit above is 2 * 0.95 / 0.2 = 9.5, so 10
            // cards land here with span 1.7, spread by BufferUtil.interpolate.
            span = 2f * (1f - owner.renderer.margin) - owner.renderer.cardWidth;
            for (int j = 0; j < count; j++) {
                xPos = BufferUtil.interpolate(j, count - 1, span, -(span / 2f));
                float yPos = -owner.renderer.aspectRatio + owner.renderer.rowInset;
                yPos += owner.renderer.cardHeight / 2f;
                card = owner.renderer.pickCard(cards, counts, j);
                owner.renderer.seatHands.get(0).add(new HeartsRenderer.HandCard(xPos, yPos, 0, card, owner.renderer.textureFor(card)));
            }
        }

        owner.renderer.seatHands.get(1).clear();
        count = HeartsRenderer.rowTotal(counts, (owner.renderer.seatIndex + 1) % 4);
        // The side columns test fit against centerRect's height (index 3 minus index 1) divided by
        // cardWidth, because the rotated cards stack along their width.
        if (count < (owner.renderer.centerRect[3] - owner.renderer.centerRect[1]) / (owner.renderer.cardWidth)) {
            for (int j = 0; j < count; j++) {
                // Seat 1 stands outside boardBounds[0] by the margin plus half a card height,
                // because the -90 rotation turns the card's height into horizontal extent.
                xPos = owner.renderer.boardBounds[0] - owner.renderer.margin;
                xPos -= owner.renderer.cardHeight / 2f;
                // The offset is negated, so seat 1's first card sits at the positive end, and its
                // column runs the opposite way from seat 3's, which uses the same offset
                // unnegated.
                float yPos = -((1f - count) / 2f + j);
                yPos *= owner.renderer.cardWidth;
                yPos += owner.renderer.tableCenter[1];
                // The other seats never hold real cards: each entry is a new Card(2, 0) drawn with
                // jokerTexture, so only their count and positions matter.
                owner.renderer.seatHands.get(1).add(new HeartsRenderer.HandCard(xPos, yPos, -90, new HeartsGame.Card(2, 0), owner.renderer.jokerTexture));
            }
        } else {
            span = owner.renderer.centerRect[3] - owner.renderer.centerRect[1] - owner.renderer.cardWidth;
            for (int j = 0; j < count; j++) {
                xPos = owner.renderer.boardBounds[0] - owner.renderer.margin;
                xPos -= owner.renderer.cardHeight / 2f;
                float yPos = BufferUtil.spreadDown(j, count - 1, span, span / 2f);
                yPos += owner.renderer.tableCenter[1];
                owner.renderer.seatHands.get(1).add(new HeartsRenderer.HandCard(xPos, yPos, -90, new HeartsGame.Card(2, 0), owner.renderer.jokerTexture));
            }
        }

        // Seat 2 sits above boardBounds[3] by the margin plus half a card height. Its fit test
        // uses centerRect's width (index 2 minus index 0), and its x offsets are negated like seat
        // 1's.
        owner.renderer.seatHands.get(2).clear();
        count = HeartsRenderer.rowTotal(counts, (owner.renderer.seatIndex + 2) % 4);
        if (count < (owner.renderer.centerRect[2] - owner.renderer.centerRect[0]) / (owner.renderer.cardWidth)) {
            for (int j = 0; j < count; j++) {
                xPos = -((1f - count) / 2f + j);
                xPos *= owner.renderer.cardWidth;
                float yPos = owner.renderer.boardBounds[3] + owner.renderer.margin;
                yPos += owner.renderer.cardHeight / 2f;
                owner.renderer.seatHands.get(2).add(new HeartsRenderer.HandCard(xPos, yPos, 0, new HeartsGame.Card(2, 0), owner.renderer.jokerTexture));
            }
        } else {
            span = owner.renderer.centerRect[2] - owner.renderer.centerRect[0] - owner.renderer.cardWidth;
            for (int j = 0; j < count; j++) {
                xPos = BufferUtil.spreadDown(j, count - 1, span, span / 2f);
                float yPos = owner.renderer.boardBounds[3] + owner.renderer.margin;
                yPos += owner.renderer.cardHeight / 2f;
                owner.renderer.seatHands.get(2).add(new HeartsRenderer.HandCard(xPos, yPos, 0, new HeartsGame.Card(2, 0), owner.renderer.jokerTexture));
            }
        }

        // Seat 3 mirrors seat 1 on the right of boardBounds[2], rotated 90 degrees, and uses
        // interpolate in its overlap branch where seats 1 and 2 use spreadDown.
        owner.renderer.seatHands.get(3).clear();
        count = HeartsRenderer.rowTotal(counts, (owner.renderer.seatIndex + 3) % 4);
        if (count < (owner.renderer.centerRect[3] - owner.renderer.centerRect[1]) / (owner.renderer.cardWidth)) {
            for (int j = 0; j < count; j++) {
                xPos = owner.renderer.boardBounds[2] + owner.renderer.margin;
                xPos += owner.renderer.cardHeight / 2f;
                float yPos = (1f - count) / 2f + j;
                yPos *= owner.renderer.cardWidth;
                yPos += owner.renderer.tableCenter[1];
                owner.renderer.seatHands.get(3).add(new HeartsRenderer.HandCard(xPos, yPos, 90, new HeartsGame.Card(2, 0), owner.renderer.jokerTexture));
            }
        } else {
            span = owner.renderer.centerRect[3] - owner.renderer.centerRect[1] - owner.renderer.cardWidth;
            for (int j = 0; j < count; j++) {
                xPos = owner.renderer.boardBounds[2] + owner.renderer.margin;
                xPos += owner.renderer.cardHeight / 2f;
                float yPos = BufferUtil.interpolate(j, count - 1, span, -(span / 2f));
                yPos += owner.renderer.tableCenter[1];
                owner.renderer.seatHands.get(3).add(new HeartsRenderer.HandCard(xPos, yPos, 90, new HeartsGame.Card(2, 0), owner.renderer.jokerTexture));
            }
        }

        // The pass arrow is built from the pass direction first. Direction 3 skips enabling input
        // and queues a PlayCardTask instead.
        owner.renderer.buildPassArrow(owner.manager.passDirection);
        if (owner.manager.passDirection != 3) {
            owner.setInputEnabled(true);
        } else {
            // PlayCardTask is posted to the manager's handler, so it runs after this run() returns
            // rather than inside it.
            owner.manager.handler.post(new PlayCardTask(owner.manager));
        }
    }
}
