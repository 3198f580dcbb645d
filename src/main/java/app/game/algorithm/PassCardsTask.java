/*
 * Plays out the three-card pass on the table for either the host's GameScreen or a client's
 * TableView; each public constructor sets exactly one of them. Without received cards, it
 * snapshots the pass row, sets gatheringHand and sends the three cards on. With received cards, it
 * shifts HandCard objects between the seat hands, so each passed set keeps its old position until
 * layoutHands runs. The received faces go into the pass row at the places of the giving seat's
 * cards. Which hands trade depends on toSeat relative to the local seat.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

/**
 * The pass, on the GL thread. Without cards it submits the three cards in the pass row: the host
 * hands them to its manager, a client sends them to the host, or passes them itself when offline.
 * With cards it shows the pass result on either table: the three passed cards move between the
 * seats and the received cards appear in the pass area, waiting for a tap.
 */
public class PassCardsTask implements Runnable {
    public final GameScreen view;
    public final TableView table;
    /**
     * Absolute seat the local cards go to; -1 when submitting.
     */
    public final int toSeat;
    /**
     * The three cards the local player gets; null selects submit.
     */
    public final HeartsGame.Card[] received;

    // The host submits its pass
    public PassCardsTask(GameScreen view) {
        this(view, null, -1, null);
    }

    // The host shows the pass result: its cards go to toSeat, and it gets the received cards
    public PassCardsTask(GameScreen view, int toSeat, HeartsGame.Card[] received) {
        this(view, null, toSeat, received);
    }

    // A client submits its pass
    public PassCardsTask(TableView table) {
        this(null, table, -1, null);
    }

    // A client shows the pass result
    public PassCardsTask(TableView table, int toSeat, HeartsGame.Card[] received) {
        this(null, table, toSeat, received);
    }

    /**
     * The public constructors always pass null for one of view and table.
     */
    PassCardsTask(GameScreen view, TableView table, int toSeat, HeartsGame.Card[] received) {
        this.view = view;
        this.table = table;
        this.toSeat = toSeat;
        this.received = received;
    }

    @Override
    public void run() {
        // Whichever of view and table is set supplies the renderer.
        HeartsRenderer renderer = view != null ? view.renderer : table.renderer;
        if (received == null) {
            submit(renderer);
            return;
        }
        // wait for the player to take the received cards
        if (view != null)
            view.touchListener.passReceived = true;
        else
            table.touchController.passReceived = true;
        renderer.selectedCard = null;
        renderer.highlightColor = cards.hearts.ai.Colors.HIGHLIGHT;
        renderer.buildPassArrow(3);
        renderer.collectingHand = true;
        renderer.gatheringHand = false;
        // Three pass slots one card width apart, each half a card height above
        // boardBounds[1].
        renderer.passTargets[0] = new float[]{-renderer.cardWidth,
                renderer.boardBounds[1] + renderer.cardHeight / 2, 0};
        renderer.passTargets[1] = new float[]{0, renderer.boardBounds[1] +
                renderer.cardHeight / 2, 0};
        renderer.passTargets[2] = new float[]{renderer.cardWidth, renderer.cardHeight / 2 +
                renderer.boardBounds[1], 0};
        // toSeat relative to the local seat. Values 1, 2 and 3 pick a move pattern below; any
        // other value moves no cards before the relayout. Example: toSeat 0 with seatIndex 3 gives
        // (0 + 4 - 3) % 4 = 1.
        int seat = (toSeat + 4 - renderer.seatIndex) % 4;
        switch (seat) {
            case 1:
                // Passing to position 1: every position passes to the next, 0 to 1, 1 to 2, 2 to 3
                // and 3 to 0. Three face-down HandCards built from flyingCard are appended to hand
                // 1 at the pass-row places, in reverse order. Each hand must already hold at least
                // three cards, so that indices 0 to 2 still name its originals after the appends.
                renderer.seatHands.get(1).add(
                        new HeartsRenderer.HandCard(renderer.passingCards.get(2).posX,
                                renderer.passingCards.get(2).posY,
                                renderer.passingCards.get(2).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                renderer.seatHands.get(1).add(
                        new HeartsRenderer.HandCard(renderer.passingCards.get(1).posX,
                                renderer.passingCards.get(1).posY,
                                renderer.passingCards.get(1).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                renderer.seatHands.get(1).add(
                        new HeartsRenderer.HandCard(renderer.passingCards.get(0).posX,
                                renderer.passingCards.get(0).posY,
                                renderer.passingCards.get(0).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                // The same HandCard objects are appended to the next hand rather than new ones, so
                // each moved card keeps its current position.
                renderer.seatHands.get(2).add(renderer.seatHands.get(1).get(0));
                renderer.seatHands.get(2).add(renderer.seatHands.get(1).get(1));
                renderer.seatHands.get(2).add(renderer.seatHands.get(1).get(2));
                renderer.seatHands.get(3).add(renderer.seatHands.get(2).get(0));
                renderer.seatHands.get(3).add(renderer.seatHands.get(2).get(1));
                renderer.seatHands.get(3).add(renderer.seatHands.get(2).get(2));
                // update local pass selection
                renderer.passingCards.add(new HeartsRenderer.HandCard(
                        renderer.seatHands.get(3).get(2).posX,
                        renderer.seatHands.get(3).get(2).posY,
                        renderer.seatHands.get(3).get(2).angle,
                        received[0], renderer.textureFor(received[0])));
                renderer.passingCards.add(new HeartsRenderer.HandCard(
                        renderer.seatHands.get(3).get(1).posX,
                        renderer.seatHands.get(3).get(1).posY,
                        renderer.seatHands.get(3).get(1).angle,
                        received[1], renderer.textureFor(received[1])));
                renderer.passingCards.add(new HeartsRenderer.HandCard(
                        renderer.seatHands.get(3).get(0).posX,
                        renderer.seatHands.get(3).get(0).posY,
                        renderer.seatHands.get(3).get(0).angle,
                        received[2], renderer.textureFor(received[2])));
                // The pass row now holds the three passed cards, then the three received ones.
                // Dropping indices 0 to 2 leaves only the received cards, placed where hand 3's
                // first three lay, since position 3 passes to the local seat.
                renderer.passingCards.subList(0, 3).clear();
                // remove previous set of moved cards from the piles
                renderer.seatHands.get(1).subList(0, 3).clear();
                renderer.seatHands.get(2).subList(0, 3).clear();
                renderer.seatHands.get(3).subList(0, 3).clear();
                break;
            case 2:
                // Passing across: positions 0 and 2 trade, as do 1 and 3. Hand 1 takes hand 3's
                // first three and hand 3 takes hand 1's first three, both in reverse order.
                // Appended cards sit after the originals, so indices 0 to 2 still name originals.
                renderer.seatHands.get(2).add(
                        new HeartsRenderer.HandCard(renderer.passingCards.get(2).posX,
                                renderer.passingCards.get(2).posY,
                                renderer.passingCards.get(2).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                renderer.seatHands.get(2).add(
                        new HeartsRenderer.HandCard(renderer.passingCards.get(1).posX,
                                renderer.passingCards.get(1).posY,
                                renderer.passingCards.get(1).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                renderer.seatHands.get(2).add(
                        new HeartsRenderer.HandCard(renderer.passingCards.get(0).posX,
                                renderer.passingCards.get(0).posY,
                                renderer.passingCards.get(0).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                renderer.seatHands.get(1).add(renderer.seatHands.get(3).get(2));
                renderer.seatHands.get(1).add(renderer.seatHands.get(3).get(1));
                renderer.seatHands.get(1).add(renderer.seatHands.get(3).get(0));
                renderer.seatHands.get(3).add(renderer.seatHands.get(1).get(2));
                renderer.seatHands.get(3).add(renderer.seatHands.get(1).get(1));
                renderer.seatHands.get(3).add(renderer.seatHands.get(1).get(0));
                // update local pass selection
                renderer.passingCards.add(new HeartsRenderer.HandCard(
                        renderer.seatHands.get(2).get(2).posX,
                        renderer.seatHands.get(2).get(2).posY,
                        renderer.seatHands.get(2).get(2).angle,
                        received[0], renderer.textureFor(received[0])));
                renderer.passingCards.add(new HeartsRenderer.HandCard(
                        renderer.seatHands.get(2).get(1).posX,
                        renderer.seatHands.get(2).get(1).posY,
                        renderer.seatHands.get(2).get(1).angle,
                        received[1], renderer.textureFor(received[1])));
                renderer.passingCards.add(new HeartsRenderer.HandCard(
                        renderer.seatHands.get(2).get(0).posX,
                        renderer.seatHands.get(2).get(0).posY,
                        renderer.seatHands.get(2).get(0).angle,
                        received[2], renderer.textureFor(received[2])));
                // The received cards start at the places of hand 2's first three, the seat across.
                renderer.passingCards.subList(0, 3).clear();
                // remove previous set of moved cards from the piles
                renderer.seatHands.get(1).subList(0, 3).clear();
                renderer.seatHands.get(2).subList(0, 3).clear();
                renderer.seatHands.get(3).subList(0, 3).clear();
                break;
            case 3:
                // Passing to position 3: each position passes to the one before, 0 to 3, 3 to 2, 2
                // to 1 and 1 to 0. Cards are inserted at the front and taken from the back. Three
                // front inserts shift a hand's originals up by three, so with 13 cards each the
                // last three originals sit at 13, 14 and 15.
                renderer.seatHands.get(3).add(0,
                        new HeartsRenderer.HandCard(renderer.passingCards.get(0).posX,
                                renderer.passingCards.get(0).posY,
                                renderer.passingCards.get(0).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                renderer.seatHands.get(3).add(0,
                        new HeartsRenderer.HandCard(renderer.passingCards.get(1).posX,
                                renderer.passingCards.get(1).posY,
                                renderer.passingCards.get(1).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                renderer.seatHands.get(3).add(0,
                        new HeartsRenderer.HandCard(renderer.passingCards.get(2).posX,
                                renderer.passingCards.get(2).posY,
                                renderer.passingCards.get(2).angle,
                                renderer.flyingCard.card, renderer.flyingCard.texture));
                // Inserting into hand 2 does not shift hand 3, so get(13) to get(15) name hand 3's
                // last three originals for all three calls.
                renderer.seatHands.get(2).add(0, renderer.seatHands.get(3).get(13));
                renderer.seatHands.get(2).add(0, renderer.seatHands.get(3).get(14));
                renderer.seatHands.get(2).add(0, renderer.seatHands.get(3).get(15));
                renderer.seatHands.get(1).add(0, renderer.seatHands.get(2).get(13));
                renderer.seatHands.get(1).add(0, renderer.seatHands.get(2).get(14));
                renderer.seatHands.get(1).add(0, renderer.seatHands.get(2).get(15));
                // update local pass selection
                renderer.passingCards.add(0, new HeartsRenderer.HandCard(
                        renderer.seatHands.get(1).get(13).posX,
                        renderer.seatHands.get(1).get(13).posY,
                        renderer.seatHands.get(1).get(13).angle,
                        received[2], renderer.textureFor(received[2])));
                renderer.passingCards.add(0, new HeartsRenderer.HandCard(
                        renderer.seatHands.get(1).get(14).posX,
                        renderer.seatHands.get(1).get(14).posY,
                        renderer.seatHands.get(1).get(14).angle,
                        received[1], renderer.textureFor(received[1])));
                renderer.passingCards.add(0, new HeartsRenderer.HandCard(
                        renderer.seatHands.get(1).get(15).posX,
                        renderer.seatHands.get(1).get(15).posY,
                        renderer.seatHands.get(1).get(15).angle,
                        received[0], renderer.textureFor(received[0])));
                // Front inserts pushed the passed cards to indices 3 to 5, so clearing them leaves
                // the received cards at the places of hand 1's last three. Each pile then drops
                // indices 13 to 15, its last three originals.
                renderer.passingCards.subList(3, 6).clear();
                // remove previous set of moved cards from the piles
                renderer.seatHands.get(1).subList(13, 16).clear();
                renderer.seatHands.get(2).subList(13, 16).clear();
                renderer.seatHands.get(3).subList(13, 16).clear();
                break;
        }
        renderer.layoutHands();
    }

    /**
     * Copies each pass-row card's x, y and angle into currentPositions, stamps animStartTime and
     * sets gatheringHand, then sends the cards. The host calls its manager's setPass with index 0.
     * A connected client sends message type 5 with its seat and encoded cards. An offline client
     * posts OfflinePassRunnable on its session's handler.
     */
    private void submit(HeartsRenderer renderer) {
        // The pass prompt goes, and the pass row settles for 200 ms
        renderer.buildPassArrow(3);
        renderer.currentPositions = new float[renderer.passingCards.size()][];
        for (int i = 0; i < renderer.passingCards.size(); i++) {
            HeartsRenderer.HandCard c = renderer.passingCards.get(i);
            renderer.currentPositions[i] = new float[]{c.posX, c.posY, c.angle};
        }
        renderer.animStartTime = System.currentTimeMillis();
        renderer.gatheringHand = true;
        // The cards are read from the pass row in its current order.
        HeartsGame.Card[] cards = TableView.toCardArray(renderer.passingCards);
        if (view != null)
            view.manager.setPass(0, cards);
        else if (table.session.connection.active)
            table.session.send(new GameMessage(5, table.session.localSeat, -1, null, null, null,
                    null, null, HeartsGame.encodeCards(cards), -1));
        else
            table.session.handler.post(new OfflinePassRunnable(table.session, cards));
    }
}
