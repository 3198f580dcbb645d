package cards.hearts.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cards.hearts.ai.HeartsGame.Card;
import org.junit.Test;

/** The hard AI's searched move, turned back into a card of its hand. */
public class PlayAiTurnTest {

    @Test
    public void hardAiKeepsTheQueenOfSpadesOffTheFirstTrick() {
        // Seat 1 holds no clubs or diamonds: the queen, king and ace of spades and ten hearts.
        String[] seats = {
                "2C 3C 4C 5C 6C 7C 8C 9C TC JC QC KC AC",
                "QS KS AS 2H 3H 4H 5H 6H 7H 8H 9H TH JH",
                "2D 3D 4D 5D 6D 7D 8D 9D TD JD QD KD AD",
                "2S 3S 4S 5S 6S 7S 8S 9S TS JS QH KH AH"};
        for (int p = 0; p < 4; p++)
            for (int i = 0; i < 13; i++) {
                String c = seats[p].split(" ")[i];
                HeartsGame.deck[p * 13 + i] = new Card("CDSH".indexOf(c.charAt(1)), "23456789TJQKA".indexOf(c.charAt(0)) + 2);
            }
        HeartsGame.resetTrickState();
        HeartsGame.totalScores = new int[4];
        HeartsGame.dealHands();
        HeartsGame.simulations = 5;
        HeartsGame.play(new Card(0, 2));

        HeartsGame.playAiTurn(3);

        Card played = HeartsGame.trick[1];
        assertEquals(2, played.suit);
        assertNotEquals(12, played.rank);
    }
}
