/*
 * Tests drive the Hearts engine through its static fields and methods. Each deal-based test writes
 * a fixed deal into HeartsGame.deck, resets trick state and totals, and calls dealHands. It then
 * plays cards, passes or runs an AI turn, and checks leader, currentPlayer, legalMoves, scores and
 * hands. The engine state is static and shared between tests, so every deal-based test starts with
 * deal(...), and the scoring tests set totalScores and roundScores themselves. The card and str
 * helpers convert between two-character text such as "QS" and Card suit/rank values, with suits
 * ordered clubs, diamonds, spades, hearts and ranks 2 to 14.
 */
package cards.hearts.ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cards.hearts.ai.HeartsGame.Card;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The engine's rules, on fixed deals played through its own deal, play and pass code. */
public class HeartsGameTest {
    // Seat 0 holds the two of clubs; nobody is void.
    private static final String[] BASE = {
            "2C 3C 4C 2D 3D 4D 2S 3S 4S 2H 3H 4H 5H",
            "5C 6C 7C 5D 6D 7D 5S 6S 7S 6H 7H 8H 9H",
            "8C 9C TC 8D 9D TD 8S 9S TS TH JH QH KH",
            "JC QC KC AC JD QD KD AD JS QS KS AS AH"};
    // Seats 1 and 3 hold no clubs; seat 1 holds the queen of spades.
    private static final String[] VOID = {
            "2C 3C 4C 5C 6C 7C 8C 2D 3D 4D 2S 3S 4S",
            "5D 6D 5S QS 2H 3H 4H 5H 6H 7H 8H 9H TH",
            "9C TC JC QC KC AC 7D 8D 9D TD 6S 7S 8S",
            "JD QD KD AD 9S TS JS KS AS JH QH KH AH"};

    /**
     * The suit is the letter's position in "CDSH" and the rank is its position in the rank string
     * plus 2, so "QS" gives suit 2, rank 12 and "AH" gives suit 3, rank 14.
     */
    private static Card card(String s) {
        return new Card("CDSH".indexOf(s.charAt(1)), "23456789TJQKA".indexOf(s.charAt(0)) + 2);
    }

    /**
     * This is the inverse of card. The separator is skipped while the builder is empty, so there
     * is no leading space. Cards are written in list order, so comparing legalMoves through str
     * also checks the order the engine returns them in.
     */
    private static String str(List<Card> cards) {
        StringBuilder b = new StringBuilder();
        for (Card c : cards)
            b.append(b.length() == 0 ? "" : " ").append("23456789TJQKA".charAt(c.rank - 2)).append("CDSH".charAt(c.suit));
        return b.toString();
    }

    // Seat p takes the p-th string, as dealHands splits the deck.
    private static void deal(String... seats) {
        // Each seat string must hold exactly 13 space-separated cards; seat p fills deck slots
        // p*13 through p*13+12.
        for (int p = 0; p < 4; p++) {
            String[] cards = seats[p].split(" ");
            for (int i = 0; i < 13; i++)
                HeartsGame.deck[p * 13 + i] = card(cards[i]);
        }
        // The engine's fields are static and survive between tests, so trick state and totals are
        // reset before dealHands splits the deck.
        HeartsGame.resetTrickState();
        HeartsGame.totalScores = new int[4];
        HeartsGame.dealHands();
    }

    private static void play(String... cards) {
        for (String c : cards)
            HeartsGame.play(card(c));
    }

    // ---- legal moves ----

    @Test
    public void twoOfClubsHolderLeadsWithAClub() {
        // The rotation puts the two of clubs in seat 2, so the assertions show the lead follows
        // the card rather than seat 0.
        deal(BASE[1], BASE[2], BASE[0], BASE[3]);
        assertEquals(2, HeartsGame.leader);
        assertEquals(2, HeartsGame.currentPlayer);
        List<Card> legal = HeartsGame.legalMoves(2);
        assertTrue(legal.get(0).matches(card("2C")));
        for (Card c : legal)
            assertEquals(0, c.suit);
    }

    @Test
    public void noPointCardsOnTheFirstTrick() {
        deal(VOID);
        play("2C");
        // In VOID, seat 1 has no clubs. Its hearts and queen of spades are barred on the first
        // trick, which leaves exactly 5D 6D 5S.
        assertEquals("5D 6D 5S", str(HeartsGame.legalMoves(1)));
    }

    @Test
    public void handOfOnlyPointsMayPlayAnyCardOnTheFirstTrick() {
        // Seat 1 holds only the queen of spades and hearts, so with no non-point card to play, all
        // 13 cards become legal.
        deal("2C 3C 4C 5C 6C 7C 8C 9C TC JC QC KC AC", "QS 2H 3H 4H 5H 6H 7H 8H 9H TH JH QH KH",
                "2D 3D 4D 5D 6D 7D 8D 9D TD JD QD KD AD", "2S 3S 4S 5S 6S 7S 8S 9S TS JS KS AS AH");
        play("2C");
        assertEquals(13, HeartsGame.legalMoves(1).size());
    }

    @Test
    public void heartsAreNotLedBeforeTheyAreBroken() {
        deal(BASE);
        // Seat 3's ace takes the first trick, so seat 3 leads. Its only heart, AH, is left out
        // until heartsBroken is set directly.
        play("2C", "5C", "8C", "AC");
        assertEquals(3, HeartsGame.currentPlayer);
        assertEquals("JC QC KC JD QD KD AD JS QS KS AS", str(HeartsGame.legalMoves(3)));
        HeartsGame.heartsBroken = true;
        assertEquals("JC QC KC JD QD KD AD JS QS KS AS AH", str(HeartsGame.legalMoves(3)));
    }

    @Test
    public void followersMustFollowSuitUnlessVoid() {
        deal(VOID);
        // Seat 2's nine is the highest club of the first trick (2C, 5D, 9C, JD), so seat 2 leads
        // TC. Seat 0 holds clubs and must follow. Seat 1 is void in clubs and, past the first
        // trick, may discard any of its 12 remaining cards, including the queen and hearts.
        play("2C", "5D", "9C", "JD", "TC");
        assertEquals("3C 4C 5C 6C 7C 8C", str(HeartsGame.legalMoves(0)));
        assertEquals("6D 5S QS 2H 3H 4H 5H 6H 7H 8H 9H TH", str(HeartsGame.legalMoves(1)));
    }

    // ---- passing ----

    @Test
    public void passFromPlayerSendsLeftRightAndAcross() {
        // offset maps direction 0, 1, 2 to the receiving seat 1, 3, 2. source is the seat passing
        // to seat 0, for example (4 - 3) % 4 = 1 for direction 1.
        int[] offset = {1, 3, 2};
        for (int dir = 0; dir < 3; dir++) {
            deal(BASE);
            Card[] pass = {card("2C"), card("3C"), card("5H")};
            // The returned array is the very array stored in passedCards[source][0], so
            // passedCards[from][to] records each seat's pass.
            Card[] received = HeartsGame.passFromPlayer(0, pass, dir);
            int target = offset[dir], source = (4 - offset[dir]) % 4;
            for (Card c : pass) {
                assertEquals(-1, HeartsGame.indexInHand(0, c));
                assertTrue(HeartsGame.indexInHand(target, c) >= 0);
            }
            assertSame(HeartsGame.passedCards[source][0], received);
            for (Card c : received)
                assertTrue(HeartsGame.indexInHand(0, c) >= 0);
            for (int p = 0; p < 4; p++) {
                // One call also makes the other three seats pass, and every hand still holds 13
                // cards afterwards.
                assertTrue(HeartsGame.passedCards[p][(p + offset[dir]) % 4][0] != null);
                assertEquals(13, HeartsGame.handSize(p));
            }
            // The two of clubs moved, and its new holder leads.
            assertEquals(target, HeartsGame.currentPlayer);
        }
    }

    @Test
    public void directionThreePassesNothing() {
        deal(BASE);
        // Direction 3 returns null and leaves the hand as dealt, with the two of clubs still at
        // index 0 of seat 0's hand and seat 0 still to lead.
        assertNull(HeartsGame.passFromPlayer(0, new Card[]{card("2C"), card("3C"), card("5H")}, 3));
        assertEquals(0, HeartsGame.indexInHand(0, card("2C")));
        assertEquals(0, HeartsGame.currentPlayer);
    }

    // ---- tricks and scores ----

    @Test
    public void highestCardOfTheLedSuitTakesTheTrickAndItsPoints() {
        deal(VOID);
        // Seat 2 takes this trick with 9C, and none of its cards score, so roundScores stays zero.
        play("2C", "5D", "9C", "JD");
        assertEquals(2, HeartsGame.currentPlayer);
        assertArrayEquals(new int[]{0, 0, 0, 0}, HeartsGame.roundScores);
        // TC is the highest club, so seat 2 takes JH (1 point) and QS (13 points), giving 14.
        // Playing the heart also breaks hearts.
        play("TC", "JH", "3C", "QS");
        assertEquals(2, HeartsGame.leader);
        assertEquals(2, HeartsGame.currentPlayer);
        assertArrayEquals(new int[]{0, 0, 14, 0}, HeartsGame.roundScores);
        assertTrue(HeartsGame.heartsBroken);
    }

    @Test
    public void shootingTheMoonGivesTheOthers26() {
        // Nobody reached 26, so points add directly: 10+13=23, 20+5=25, 30+8=38. In the second
        // round seat 1 took all 26 points, so it stays at 25 and the others gain 26: 49, 64, 66.
        HeartsGame.totalScores = new int[]{10, 20, 30, 40};
        HeartsGame.roundScores = new int[]{13, 5, 8, 0};
        HeartsGame.addRoundScores();
        assertArrayEquals(new int[]{23, 25, 38, 40}, HeartsGame.totalScores);
        HeartsGame.roundScores = new int[]{0, 26, 0, 0};
        HeartsGame.addRoundScores();
        assertArrayEquals(new int[]{49, 25, 64, 66}, HeartsGame.totalScores);
    }

    @Test
    public void gameIsOverOnceAScoreReaches100() {
        // The limit includes 100: 99 does not end the game, 100 does.
        HeartsGame.totalScores = new int[]{0, 99, 50, 98};
        assertFalse(HeartsGame.isGameOver());
        HeartsGame.totalScores[2] = 100;
        assertTrue(HeartsGame.isGameOver());
    }

    // ---- the hard AI ----

    @Test
    public void hardAiKeepsTheQueenOfSpadesOffTheFirstTrick() {
        // Seat 1 holds no clubs or diamonds: the queen, king and ace of spades and ten hearts.
        deal("2C 3C 4C 5C 6C 7C 8C 9C TC JC QC KC AC", "QS KS AS 2H 3H 4H 5H 6H 7H 8H 9H TH JH",
                "2D 3D 4D 5D 6D 7D 8D 9D TD JD QD KD AD", "2S 3S 4S 5S 6S 7S 8S 9S TS JS QH KH AH");
        // A small simulation count keeps the search short.
        HeartsGame.simulations = 5;
        play("2C");
        // Seat 1 is void in clubs and diamonds. On the first trick its hearts and queen are barred
        // while KS and AS remain, so trick[1] must be a spade other than rank 12.
        HeartsGame.playAiTurn(3);
        assertEquals(2, HeartsGame.trick[1].suit);
        assertNotEquals(12, HeartsGame.trick[1].rank);
    }

    @Test
    public void hardAiLeadsTheFirstTrickWithAClub() {
        // Seat 0 holds the two of clubs and twelve diamonds. With every other hand known, the
        // search would score a diamond lead above the club.
        deal("2C 2D 3D 4D 5D 6D 7D 8D 9D TD JD QD KD", "3C 4C 5C 6C 7C 8C 9C TC JC QC KC AC AD",
                "2S 3S 4S 5S 6S 7S 8S 9S TS JS QS KS AS", "2H 3H 4H 5H 6H 7H 8H 9H TH JH QH KH AH");
        // mayHoldSuit[p][s] tells the search whether seat p may hold suit s; here it matches the
        // deal exactly (seat 2 only spades, seat 3 only hearts).
        HeartsGame.mayHoldSuit = new boolean[][]{{true, true, true, true}, {true, true, false, false},
                {false, false, true, false}, {false, false, false, true}};
        HeartsGame.simulations = 5;
        HeartsGame.playAiTurn(3);
        assertTrue(HeartsGame.trick[0].matches(card("2C")));

        // Holding the queen of spades beside the clubs.
        deal("2C 3C QS 2D 3D 4D 2H 3H 4H 5H 6H 7H 8H", "4C 5C 6C 7C 8C 9C TC JC QC KC AC 5D 6D",
                "7D 8D 9D TD JD QD KD AD 2S 3S 4S 5S 6S", "7S 8S 9S TS JS KS AS 9H TH JH QH KH AH");
        HeartsGame.simulations = 5;
        HeartsGame.playAiTurn(3);
        assertEquals(0, HeartsGame.trick[0].suit);
        assertEquals(12, HeartsGame.handSize(0));
    }

    // ---- codes of the saved game and the network ----

    @Test
    public void everyCardAndNoCardSurviveTheirCode() {
        // All 52 cards round-trip through encodeCard and decodeCard.
        for (int s = 0; s < 4; s++)
            for (int r = 2; r <= 14; r++)
                assertTrue(new Card(s, r).matches(HeartsGame.decodeCard(HeartsGame.encodeCard(new Card(s, r)))));
        // The code is (suit << 16) + rank, so QS gives 2*65536 + 12 = 131084. null encodes as -1,
        // and -1 decodes back to null.
        assertEquals((2 << 16) + 12, HeartsGame.encodeCard(card("QS")));
        assertEquals(-1, HeartsGame.encodeCard(null));
        assertNull(HeartsGame.decodeCard(-1));
    }

    @Test
    public void handsSurviveTheirCode() {
        deal(VOID);
        play("2C");
        // After one card is played, the per-seat, per-suit arrays hold 51 cards, and each suit
        // array must come back in the same order.
        Card[][][] back = HeartsGame.decodeHands(HeartsGame.encodeHands(HeartsGame.hands));
        for (int p = 0; p < 4; p++)
            for (int s = 0; s < 4; s++)
                assertEquals(str(Arrays.asList(HeartsGame.hands[p][s])), str(Arrays.asList(back[p][s])));
    }

    @Test
    public void decodePassReadsThePassAsTheDealRecordsIt() {
        Card[] pass = {card("QS"), card("2C"), card("AH")};
        // With these cards, QS packs to (2 << 8) + 12 = 524, 2C to 2 and AH to (3 << 8) + 14 =
        // 782, shifted by 0, 16 and 32 bits.
        long packed = 0L;
        // PassTask packs each card as (suit << 8) + rank in 16 bits, the first card lowest.
        for (int j = 0; j < 3; j++)
            packed += (long) ((pass[j].suit << 8) + pass[j].rank) << j * 16;
        assertEquals("QS 2C AH", str(Arrays.asList(HeartsGame.decodePass(packed))));
    }
}
