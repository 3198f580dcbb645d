/*
 * Carries out a pass by editing the renderer's shared hands and passSelection lists in place, then
 * calls relayoutAll. The passer offset picks the rotation. With 1, cards go from the selection to
 * seat 1, from seat 1 to 2, from 2 to 3, and from 3 back into the selection. With 2, the selection
 * swaps with seat 2 and seat 1 swaps with seat 3. With 3, the first rotation runs backwards on
 * each hand's last three cards. Cards moving between opponent hands are the same objects and keep
 * their current x, y and rotation. The local outgoing cards become new cards made from
 * collectCard.
 */
package app.carousel.update;

import app.carousel.update.HeartsRenderer.Card;

import cards.hearts.ai.Colors;
import cards.hearts.ai.HeartsGame;

/**
 * Animates a pass. Every seat hands on three cards, and the local selection is replaced by the
 * three cards in receivedCards.
 */
public class SlotRotateTask implements Runnable {

    /**
     * Read once, to compute the passer offset against the renderer's seat.
     */
    public final int passOffset;
    public final HeartsGame.Card[] receivedCards;
    public final GameView host;

    public SlotRotateTask(GameView host, int passOffset, HeartsGame.Card[] receivedCards) {
        this.host = host;
        this.passOffset = passOffset;
        this.receivedCards = receivedCards;
    }

    @Override
    public void run() {
        host.touchHandler.showingReceived = true;
        HeartsRenderer renderer = host.renderer;
        renderer.draggedCard = null;
        renderer.passTint = Colors.HIGHLIGHT;
        renderer.showPassHint(3);

        renderer.slowAnimation = true;

        // Seat offset of the passing player relative to the local seat
        int passer = (passOffset + 4 - renderer.seat) % 4;
        // Adding 4 keeps the offset non-negative. With passOffset=1 and seat=3 it is (1+4-3)%4 = 2.
        // An offset of 0 matches no case, so the hands are only laid out again.
        switch (passer) {
            // Each opponent hand passes its first three cards to the next seat up, and its
            // incoming cards are appended at the end.
            case 1:
                // Seat 1 gets three cards built from the shared collectCard, placed at the local
                // selection's poses in reverse order. Every hand needs at least three cards here.
                renderer.hands.get(1).add(new Card(renderer.passSelection.get(2).x, renderer.passSelection.get(2).y, renderer.passSelection.get(2).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                renderer.hands.get(1).add(new Card(renderer.passSelection.get(1).x, renderer.passSelection.get(1).y, renderer.passSelection.get(1).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                renderer.hands.get(1).add(new Card(renderer.passSelection.get(0).x, renderer.passSelection.get(0).y, renderer.passSelection.get(0).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                // Seat 1's new cards were appended, so get(0) to get(2) are still its original
                // first three. They move to seat 2 as the same objects, in the same order.
                renderer.hands.get(2).add(renderer.hands.get(1).get(0));
                renderer.hands.get(2).add(renderer.hands.get(1).get(1));
                renderer.hands.get(2).add(renderer.hands.get(1).get(2));
                // Seat 2's original first three go to seat 3 the same way.
                renderer.hands.get(3).add(renderer.hands.get(2).get(0));
                renderer.hands.get(3).add(renderer.hands.get(2).get(1));
                renderer.hands.get(3).add(renderer.hands.get(2).get(2));
                // The received cards start at the poses of seat 3's outgoing cards. receivedCards
                // must hold at least three entries.
                renderer.passSelection.add(new HeartsRenderer.Card(renderer.hands.get(3).get(2).x, renderer.hands.get(3).get(2).y, renderer.hands.get(3).get(2).rotation, receivedCards[0], renderer.textureFor(receivedCards[0])));
                renderer.passSelection.add(new HeartsRenderer.Card(renderer.hands.get(3).get(1).x, renderer.hands.get(3).get(1).y, renderer.hands.get(3).get(1).rotation, receivedCards[1], renderer.textureFor(receivedCards[1])));
                renderer.passSelection.add(new HeartsRenderer.Card(renderer.hands.get(3).get(0).x, renderer.hands.get(3).get(0).y, renderer.hands.get(3).get(0).rotation, receivedCards[2], renderer.textureFor(receivedCards[2])));
                // Clearing the first three entries drops the old selection and each hand's
                // outgoing cards, leaving the appended ones. Example: a 13-card hand grows to 16
                // after the appends and is back to 13 here.
                renderer.passSelection.subList(0, 3).clear();
                renderer.hands.get(1).subList(0, 3).clear();
                renderer.hands.get(2).subList(0, 3).clear();
                renderer.hands.get(3).subList(0, 3).clear();
                break;
            // Seat 2 trades with the selection while seats 1 and 3 swap their first three cards,
            // each set in reverse order.
            case 2:
                renderer.hands.get(2).add(new Card(renderer.passSelection.get(2).x, renderer.passSelection.get(2).y, renderer.passSelection.get(2).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                renderer.hands.get(2).add(new Card(renderer.passSelection.get(1).x, renderer.passSelection.get(1).y, renderer.passSelection.get(1).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                renderer.hands.get(2).add(new Card(renderer.passSelection.get(0).x, renderer.passSelection.get(0).y, renderer.passSelection.get(0).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                renderer.hands.get(1).add(renderer.hands.get(3).get(2));
                renderer.hands.get(1).add(renderer.hands.get(3).get(1));
                renderer.hands.get(1).add(renderer.hands.get(3).get(0));
                // hands.get(1) has already gained three cards at its end, so get(2) to get(0) are
                // still its original first three, not the cards just taken from seat 3.
                renderer.hands.get(3).add(renderer.hands.get(1).get(2));
                renderer.hands.get(3).add(renderer.hands.get(1).get(1));
                renderer.hands.get(3).add(renderer.hands.get(1).get(0));
                // receivedCards[0] starts at the pose of seat 2's index 2, and receivedCards[2] at
                // index 0.
                renderer.passSelection.add(new Card(renderer.hands.get(2).get(2).x, renderer.hands.get(2).get(2).y, renderer.hands.get(2).get(2).rotation, receivedCards[0], renderer.textureFor(receivedCards[0])));
                renderer.passSelection.add(new Card(renderer.hands.get(2).get(1).x, renderer.hands.get(2).get(1).y, renderer.hands.get(2).get(1).rotation, receivedCards[1], renderer.textureFor(receivedCards[1])));
                renderer.passSelection.add(new Card(renderer.hands.get(2).get(0).x, renderer.hands.get(2).get(0).y, renderer.hands.get(2).get(0).rotation, receivedCards[2], renderer.textureFor(receivedCards[2])));
                renderer.passSelection.subList(0, 3).clear();
                renderer.hands.get(1).subList(0, 3).clear();
                renderer.hands.get(2).subList(0, 3).clear();
                renderer.hands.get(3).subList(0, 3).clear();
                break;
            // This rotation inserts at index 0 and trims indices 13 to 15, so it moves each hand's
            // last three cards rather than its first three.
            case 3:
                // Each add(0, ...) pushes the earlier insert right, so the front ends as the cards
                // at selection poses 2, 1, 0.
                renderer.hands.get(3).add(0, new Card(renderer.passSelection.get(0).x, renderer.passSelection.get(0).y, renderer.passSelection.get(0).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                renderer.hands.get(3).add(0, new Card(renderer.passSelection.get(1).x, renderer.passSelection.get(1).y, renderer.passSelection.get(1).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                renderer.hands.get(3).add(0, new Card(renderer.passSelection.get(2).x, renderer.passSelection.get(2).y, renderer.passSelection.get(2).rotation, renderer.collectCard.card, renderer.collectCard.texture));
                // The front inserts shift hand 3's original cards by three, so indices 13 to 15
                // are its original 10 to 12. They are its last three only when it held 13 cards:
                // 13 + 3 = 16.
                renderer.hands.get(2).add(0, renderer.hands.get(3).get(13));
                renderer.hands.get(2).add(0, renderer.hands.get(3).get(14));
                renderer.hands.get(2).add(0, renderer.hands.get(3).get(15));
                // Hand 2 has had its own three front inserts, so the same indexing holds.
                renderer.hands.get(1).add(0, renderer.hands.get(2).get(13));
                renderer.hands.get(1).add(0, renderer.hands.get(2).get(14));
                renderer.hands.get(1).add(0, renderer.hands.get(2).get(15));
                // Inserted in reverse, the selection starts with receivedCards[0], [1] and [2] at
                // the poses of hand 1's indices 15, 14 and 13.
                renderer.passSelection.add(0, new Card(renderer.hands.get(1).get(13).x, renderer.hands.get(1).get(13).y, renderer.hands.get(1).get(13).rotation, receivedCards[2], renderer.textureFor(receivedCards[2])));
                renderer.passSelection.add(0, new Card(renderer.hands.get(1).get(14).x, renderer.hands.get(1).get(14).y, renderer.hands.get(1).get(14).rotation, receivedCards[1], renderer.textureFor(receivedCards[1])));
                renderer.passSelection.add(0, new Card(renderer.hands.get(1).get(15).x, renderer.hands.get(1).get(15).y, renderer.hands.get(1).get(15).rotation, receivedCards[0], renderer.textureFor(receivedCards[0])));
                // The old selection now sits at indices 3 to 5, and each hand drops the three
                // cards it passed, going from 16 cards back to 13.
                renderer.passSelection.subList(3, 6).clear();
                renderer.hands.get(1).subList(13, 16).clear();
                renderer.hands.get(2).subList(13, 16).clear();
                renderer.hands.get(3).subList(13, 16).clear();
                break;
        }
        renderer.relayoutAll();
    }
}
