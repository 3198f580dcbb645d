/*
 * Serializable message passed between the host and the clients, where type decides which payload
 * is copied in and every other field keeps its default. Arrays are copied rather than kept, so a
 * message queued for writing does not pick up later changes to the manager's arrays. Types 7 and 8
 * carry only type and seat.
 */
package app.game.algorithm;

import java.io.Serializable;

public class GameMessage implements Serializable {
    /**
     * seat is the sender's table seat, or -1 when the message is meant for every client. card
     * holds one encoded card for type 6.
     */
    public int type,
            seat,
            startSeat,
            points[][],
            cards[][],
            extra[],
            card;
    public String names[];
    public boolean flags[];
    public int[][][] cardSets;

    public GameMessage(int type,
                       int seat,
                       int startSeat,
                       boolean flags[],
                       String names[],
                       int cards[][],
                       int cardSets[][][],
                       int points[][],
                       int extra[],
                       int card) {
        this.type = type;
        this.seat = seat;

        if (type == 1/** On game start **/ && flags != null && names != null) {
            this.startSeat = startSeat;
            this.flags = new boolean[flags.length];
            for (int i = 0; i < flags.length; i++)
                this.flags[i] = flags[i];
            this.names = new String[names.length];
            for (int i = 0; i < names.length; i++)
                this.names[i] = names[i];
        }
        if (type == 2/** On client disconnect **/ && flags != null && names != null) {
            this.flags = new boolean[flags.length];
            for (int i = 0; i < flags.length; i++)
                this.flags[i] = flags[i];
            this.names = new String[names.length];
            for (int i = 0; i < names.length; i++)
                this.names[i] = names[i];
        }
        // Type 3 needs both 4 by 4 grids; each inner card array takes its length from the source.
        if (type == 3/** On start of round **/ && cardSets != null && cards != null) {
            this.cards = new int[4][4];
            this.cardSets = new int[4][4][];
            for (int from = 0; from < 4; from++)
                for (int cardsFor = 0; cardsFor < 4; cardsFor++) {
                    this.cards[from][cardsFor] = cards[from][cardsFor];
                    this.cardSets[from][cardsFor] = new int[cardSets[from][cardsFor].length];
                    for (int i = 0; i < cardSets[from][cardsFor].length; i++)
                        this.cardSets[from][cardsFor][i] = cardSets[from][cardsFor][i];
                }
        }
        // Type 4 receives the encoded passes through the points argument, three ints for each
        // seat. A seat whose row is null, because it did not pass, keeps a null row.
        if (type == 4/** On cards sent **/ && points != null) {
            this.points = new int[4][3];
            for (int from = 0; from < 4; from++) {
                if (points[from] == null)
                    this.points[from] = null;
                else
                    for (int i = 0; i < 3; i++)
                        this.points[from][i] = points[from][i];
            }
        }
        // A client's own pass: three encoded cards that the host turns back into cards with
        // HeartsGame.decodeCards.
        if (type == 5/** Cards passed by a client **/ && extra != null) {
            this.extra = new int[3];
            for (int i = 0; i < 3; i++)
                this.extra[i] = extra[i];
        }
        if (type == 6/** On player action **/)
            this.card = card;
    }

}
