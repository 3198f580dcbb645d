/*
 * Runs a four-seat game of Hearts on static state shared across methods: dealing, passing, trick
 * play with scoring, and computer players at three levels. Hands are per-suit arrays sorted by
 * rank plus a count table; a played card is swapped past the count and the live part re-sorted.
 * Passing removes cards, then applyPasses merges them into recipients; each playCard advances the
 * trick, and addRoundScores folds roundScores into totalScores. The search level samples hidden
 * hands from what the deciding seat knows, builds one Node per legal move, plays each out with
 * Node.playSimulatedMove and scores it, then applies queen-of-spades rules. Suits run 0 clubs, 1
 * diamonds, 2 spades, 3 hearts.
 */
package cards.hearts.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class HeartsGame {
    // =========================================================================
    // Deck / shuffle state
    // =========================================================================

    public static Random random = new Random();
    // Number of sampled deals evaluated per AI decision.
    public static int simulations = 50;
    /**
     * The constructor fills this array in suit-then-rank order, and shuffle reorders it in place.
     * dealHands gives players sorted copies of these Card objects rather than the objects
     * themselves, so the reshuffles that sampleHands performs never move or alter a live hand.
     */
    public static Card[] deck = new Card[52];

    // Cards passed in the current round.
    // Indexed by [passerPlayer][recipientPlayer][card].
    public static Card[][][] passedCards = new Card[4][4][3];

    // Current hand contents.
    // hands[player][suit][cardIndex] = Card, sorted by order within each suit.
    public static Card[][][] hands = new Card[4][4][];
    // handCounts[player][suit] = number of cards in that suit for that player.
    public static int[][] handCounts = new int[4][4];

    // Cards already played.
    // playedCards[suit] = array of played Card objects, sorted by order.
    public static Card[][] playedCards = new Card[4][13];
    // playedCounts[suit] = number of cards in that suit already played.
    public static int[] playedCounts = new int[4];

    // mayHoldSuit[player][suit] stays true while the player may still hold the suit;
    // it is cleared once the player fails to follow it.
    public static boolean[][] mayHoldSuit = new boolean[4][4];

    // Current trick state.
    public static Card[] trick = new Card[4];
    /**
     * Cards already in the current trick, 0 to 3. playCard wraps it to 0 as the fourth card lands,
     * so 0 means either that nobody has played to this trick or that a trick was just resolved;
     * both mean the next card is a lead.
     */
    public static int trickSize = 0;
    /**
     * Seat that led the current trick. When a trick completes, playCard moves it to the winner,
     * who is also the next to lead. It stays -1 until a deal or applyPasses finds the two of
     * clubs.
     */
    public static int leader = -1;
    /**
     * Seat to act next. playCard advances it by one seat, or sets it to the trick winner after the
     * fourth card; every AI entry point reads it to decide whose hand to play from.
     */
    public static int currentPlayer = -1;
    /**
     * Set by playCard the first time a heart appears in a round and cleared only by newRound or
     * resetTrickState; leading hearts is restricted until it is true.
     */
    public static boolean heartsBroken = false;
    /**
     * Penalty points taken this round, indexed by seat. Card points total 26 per deal, one for
     * each heart and 13 for the queen of spades, so the four entries sum to 26 once all tricks are
     * played.
     */
    public static int[] roundScores = new int[4];
    /**
     * Running totals across rounds; only addRoundScores adds to them and only newGame zeroes them.
     */
    public static int[] totalScores = new int[4];
    /**
     * isGameOver reports the end as soon as any total reaches this value, so with 100 a total of
     * 99 continues and 100 ends.
     */
    public static int scoreLimit = 100;

    // Sampled hands used by the simulation AI.
    public static Card[][][] sampledHands = new Card[4][4][];
    /**
     * Counts matching sampledHands. The row of the deciding seat copies its real handCounts; the
     * other rows come from one random deal of the cards that seat has not seen.
     */
    public static int[][] sampledCounts = new int[4][4];

    // =========================================================================
    // Shared utility methods
    // =========================================================================

    // Shuffles and deals a new round and clears round state.
    public static void newRound() {
        // Fresh arrays are allocated rather than cleared in place, so any Node that captured the
        // previous arrays, such as a search root sharing trick and roundScores, keeps the old
        // contents.
        passedCards = new Card[4][4][3];
        hands = new Card[4][4][];
        handCounts = new int[4][4];
        // Ten shuffle passes, then dealHands splits the deck, sorts the hands and already sets
        // leader and currentPlayer to the holder of the two of clubs, so no separate starter
        // search is needed after a new round.
        shuffle(deck, 10, 0, 51);
        dealHands();
        playedCards = new Card[4][13];
        playedCounts = new int[4];
        // Every seat starts presumed able to hold every suit. playCard and the AI routines clear
        // entries as voids show up, and sampleHands then deals hidden cards of a cleared suit only
        // to other seats.
        for (int i = 0; i < mayHoldSuit.length; i++)
            for (int j = 0; j < mayHoldSuit[0].length; j++)
                mayHoldSuit[i][j] = true;
        trick = new Card[4];
        trickSize = 0;
        heartsBroken = false;
        roundScores = new int[4];
    }

    // Clears the round-only state while keeping the current hands.
    public static void resetTrickState() {
        // Unlike newRound, nothing is shuffled or dealt: hands, handCounts, leader, currentPlayer
        // and totalScores keep their values while passes, played cards, voids, the trick and round
        // points start over.
        passedCards = new Card[4][4][3];
        playedCards = new Card[4][13];
        playedCounts = new int[4];
        for (int i = 0; i < mayHoldSuit.length; i++)
            for (int j = 0; j < mayHoldSuit[0].length; j++)
                mayHoldSuit[i][j] = true;
        trick = new Card[4];
        trickSize = 0;
        heartsBroken = false;
        roundScores = new int[4];
    }

    // Fully resets the game and clears total scores.
    public static void newGame() {
        // newRound already reshuffles, deals and finds the starter, so the only extra step for a
        // whole new game is zeroing the running totals.
        newRound();
        totalScores = new int[4];
    }

    // Makes the holder of the two of clubs the leader and current player.
    public static void findStarter() {
        // Hands are sorted by rank within each suit, so a held two of clubs sits at index 0 of
        // suit 0; the count check avoids reading an empty club array. If no seat matches, leader
        // and currentPlayer keep their previous values.
        for (int i = 0; i < 4; i++) {
            if (handCounts[i][0] != 0 && hands[i][0][0].rank == 2) {
                leader = i;
                currentPlayer = i;
                break;
            }
        }
    }

    // Splits the shuffled deck into four hands grouped by suit.
    public static void dealHands() {
        // Seat i takes the contiguous slice deck[13i] to deck[13i + 12]. A first pass counts each
        // suit so every suit array can be allocated at its exact size; a second pass fills those
        // arrays in deal order, and handCounts records the sizes.
        for (int i = 0; i < 4; i++) {
            // Count cards in each suit.
            int c0 = 0, c1 = 0, c2 = 0, c3 = 0;
            for (int j = 0; j < 13; j++) {
                switch (deck[i * 13 + j].suit) {
                    case 0: c0++; break;
                    case 1: c1++; break;
                    case 2: c2++; break;
                    case 3: c3++; break;
                }
            }

            // Allocate arrays.
            Card[][] playerHand = new Card[4][];
            playerHand[0] = new Card[c0]; handCounts[i][0] = c0;
            playerHand[1] = new Card[c1]; handCounts[i][1] = c1;
            playerHand[2] = new Card[c2]; handCounts[i][2] = c2;
            playerHand[3] = new Card[c3]; handCounts[i][3] = c3;

            // Fill from the deck in deal order.
            int k0 = 0, k1 = 0, k2 = 0, k3 = 0;
            for (int j = 0; j < 13; j++) {
                Card c = deck[i * 13 + j];
                switch (c.suit) {
                    case 0: playerHand[0][k0++] = c; break;
                    case 1: playerHand[1][k1++] = c; break;
                    case 2: playerHand[2][k2++] = c; break;
                    case 3: playerHand[3][k3++] = c; break;
                }
            }

            hands[i] = playerHand;
        }

        // Replace the hands with sorted copies.
        hands = Node.copyCards(hands, handCounts);

        // copyCards has just replaced each hand with sorted copies, so index 0 of clubs is the
        // lowest club; the search stops at the seat holding the two, setting both leader and
        // currentPlayer to it.
        for (int i = 0; i < 4; i++) {
            if (handCounts[i][0] != 0 && hands[i][0][0].rank == 2) {
                leader = i;
                currentPlayer = i;
                return;
            }
        }
    }

    // Makes the holder of the two of clubs the leader and current player.
    public static void findTwoOfClubs() {
        // Same test and effect as findStarter, returning instead of breaking out of the loop; with
        // no match the previous leader and currentPlayer stay.
        for (int i = 0; i < 4; i++) {
            if (handCounts[i][0] != 0 && hands[i][0][0].rank == 2) {
                leader = i;
                currentPlayer = i;
                return;
            }
        }
    }

    // Shuffles a range of the deck in place.
    public static void shuffle(Card[] deck, int rounds, int start, int end) {
        // A new generator replaces the shared random field on each call, so level-1 picks and the
        // coin flips in sampleHands draw from whatever generator the latest shuffle created.
        random = new Random();
        int len = end - start;
        for (int r = 0; r < rounds; r++) {
            // i walks down from len to start + 1 while r2 is drawn from start to end, swapping the
            // two slots, and the whole pass repeats rounds times. Every call in this class passes
            // start 0 and end 51, so i covers 51 down to 1 and r2 covers the full deck.
            for (int i = len; i > start; i--) {
                int r2 = random.nextInt(len + 1) + start;
                if (r2 != i) {
                    Card temp = deck[i];
                    deck[i] = deck[r2];
                    deck[r2] = temp;
                }
            }
        }
    }

    // Swaps two cards in one suit array.
    public static void swap(Card[] array, int i1, int i2) {
        Card temp = array[i1];
        array[i1] = array[i2];
        array[i2] = temp;
    }

    // Returns the position of a card in a player's hand, or -1.
    public static int indexInHand(int player, Card card) {
        // Only the first handCounts entries of a suit are live; positions beyond the count hold
        // removed cards left by swaps. matches compares suit and rank, so a separately built Card
        // such as new Card(2, 12) is found.
        for (int i = 0; i < handCounts[player][card.suit]; i++)
            if (hands[player][card.suit][i].matches(card))
                return i;

        return -1;
    }

    // Returns true if the first count cards contain a card of the same rank.
    public static boolean containsRank(Card[] array, int count, Card card) {
        // Only rank is compared, so callers pass the array of the card's own suit, which every
        // call in this class does; just the first count entries are searched.
        for (int i = 0; i < count; i++)
            if (card.rank == array[i].rank)
                return true;

        return false;
    }

    // Returns the average rank in a suit range.
    public static double averageRank(Card[] array, int count) {
        // Ranks are at least 2, so sum is 0 only when count is 0; that guard returns 0 instead of
        // dividing by zero, and an empty suit never clears the 5.4 threshold in choosePassCards.
        // Example: ranks 9 and 13 give 22 / 2 = 11.0.
        int sum = 0;
        for (int i = 0; i < count; i++)
            sum += array[i].rank;
        return sum == 0 ? 0 : (1.0 * sum) / count;
    }

    // Plays a selected card and updates trick, suit, and score state.
    public static void playCard(int suit, int position) {
        // Play the card into the trick.
        trick[currentPlayer] = hands[currentPlayer][suit][position];
        // The pre-increment is applied before the modulo, so trickSize steps 0 to 1, 1 to 2, 2 to
        // 3 and 3 back to 0; a value of 0 here therefore means this card completed the trick.
        trickSize = ++trickSize % 4;

        // Add the card to the public played-card record.
        playedCards[suit][playedCounts[suit]++] = trick[currentPlayer];
        // Each suit's played list stays in rank order, the same order the Node constructor
        // produces when a search root copies these lists.
        Arrays.sort(playedCards[suit], 0, playedCounts[suit], Card.BY_ORDER);

        // Remove the card by swapping it to the end of the suit list.
        swap(hands[currentPlayer][suit], position, --handCounts[currentPlayer][suit]);
        // The swap moved the suit's last live card into the gap, so sorting only the live prefix
        // restores rank order. Example: clubs [3, 8, J, A] playing index 1 leaves [3, A, J] live,
        // which the sort turns into [3, J, A]; the 8 stays past the count.
        Arrays.sort(hands[currentPlayer][suit], 0, handCounts[currentPlayer][suit], Card.BY_ORDER);

        // Track hearts and suit voids.
        if (suit == 3)
            heartsBroken = true;
        // trickSize is 1 only for the lead itself. A later card whose suit differs from the
        // leader's card marks this seat void in the lead suit; sampleHands then deals hidden cards
        // of that suit only to other seats.
        if (trickSize != 1 && trick[currentPlayer].suit != trick[leader].suit)
            mayHoldSuit[currentPlayer][trick[leader].suit] = false;

        // Resolve the trick after all four players have played.
        if (trickSize == 0) {
            // leader starts as the seat that led and moves only to a higher card of the same suit,
            // so the compared suit stays the lead suit and the loop ends on the highest lead-suit
            // card; off-suit cards cannot win. Example: seat 1 leads the 5 of clubs, seat 2 plays
            // the 9, seat 3 the queen of spades, seat 0 the 3 of clubs: seat 2 wins and takes 13
            // points.
            for (int i = 0; i < 4; i++) {
                if (trick[i].suit == trick[leader].suit && trick[i].rank > trick[leader].rank)
                    leader = i;
            }
            currentPlayer = leader;

            // Add each trick card's point value after the winner is known.
            for (int i = 0; i < 4; i++)
                roundScores[leader] += trick[i].points;
        } else {
            // An unfinished trick passes the turn to the next seat by number, wrapping 3 to 0.
            currentPlayer = (currentPlayer + 1) % 4;
        }
    }

    // Plays the given card from the current player's hand.
    public static void play(Card card) {
        // The card is located by suit and rank in currentPlayer's hand, so any equal Card works,
        // for example one rebuilt by decodeCard; the card must be held there, since indexInHand
        // gives -1 otherwise.
        playCard(card.suit, indexInHand(currentPlayer, card));
    }

    // =========================================================================
    // Automatic and AI moves
    // =========================================================================

    // Plays a simple legal card for the current player and returns it.
    public static Card playAutoMove() {
        // player is captured before playing because playCard moves currentPlayer on; the returned
        // card is read from that seat's trick slot.
        int player = currentPlayer;
        int suit = 3;
        // Following with the lead suit in hand plays its highest card. Void on a full 13-card hand
        // that is not all penalties, the discard avoids hearts and steps below a top queen of
        // spades; otherwise a void seat prefers the highest spade, then the highest heart, then
        // clubs, then diamonds.
        if (trickSize != 0) {
            int leadSuit = trick[leader].suit;
            if (handCounts[player][leadSuit] != 0)
                playCard(leadSuit, handCounts[player][leadSuit] - 1);
            else if (handSize(player) == 13 && !hasAllPenalties(player)) {
                // Full-hand discard order: highest club, highest diamond, then the highest spade
                // unless it is the queen, in which case the spade below it.
                if (handCounts[player][0] > 0)
                    playCard(0, handCounts[player][0] - 1);
                else if (handCounts[player][1] > 0)
                    playCard(1, handCounts[player][1] - 1);
                else if (handCounts[player][2] > 0 && hands[player][2][handCounts[player][2] - 1].rank != 12)
                    playCard(2, handCounts[player][2] - 1);
                else
                    playCard(2, handCounts[player][2] - 2);
            } else {
                // suit defaults to 3, hearts: any spade switches it to spades, and with neither
                // spades nor hearts the highest club is used, else the highest diamond.
                if (handCounts[player][2] > 0)
                    suit = 2;
                else if (handCounts[player][3] <= 0) {
                    if (handCounts[player][0] > 0)
                        suit = 0;
                    else
                        suit = 1;
                }
                playCard(suit, handCounts[player][suit] - 1);
            }
        } else {
            // Leading plays the lowest card of the first non-empty suit among clubs, diamonds and
            // spades, falling back to hearts; for the holder of the two of clubs on the first
            // trick that is the two itself.
            if (handCounts[player][0] > 0)
                suit = 0;
            else if (handCounts[player][1] > 0)
                suit = 1;
            else if (handCounts[player][2] > 0)
                suit = 2;
            playCard(suit, 0);
        }
        // playCard never clears trick slots, so this is the card just played even when it
        // completed the trick and currentPlayer has moved.
        return trick[player];
    }

    // Plays a move for the current player: level 1 random, level 2 heuristic,
    // otherwise chosen by simulating sampled deals.
    public static void playAiTurn(int level) {
        // Level 1 plays a uniformly random card among those it treats as playable: one random
        // index is mapped across the suits in the order clubs, diamonds, spades, hearts,
        // subtracting each suit's count as it goes.
        if (level == 1) {
            int player = currentPlayer;
            int size = handSize(player);
            // 13 cards means this seat has not played yet in the round, so the first-trick limits
            // apply.
            if (size == 13) {
                // A hand of only hearts, or 12 hearts plus the lone queen, has no clubs or
                // diamonds, so both are marked void; any of the 13 cards may go, with picks below
                // the spade count selecting a spade and the rest a heart.
                if (hasAllPenalties(player)) {
                    mayHoldSuit[player][0] = false;
                    mayHoldSuit[player][1] = false;
                    int pick = random.nextInt(size);
                    if (pick < handCounts[player][2])
                        playCard(2, pick);
                    else
                        playCard(3, pick - handCounts[player][2]);
                } else {
                    // firstTrickOptions counts clubs if any are held, else diamonds plus spades
                    // other than the queen. Example: no clubs, 2 diamonds, spades [4, Q, A] give 4
                    // options; picks 0 and 1 are diamonds, picks 2 and 3 map to spade indexes 0
                    // and 1.
                    int pick = random.nextInt(firstTrickOptions(player));
                    if (pick < handCounts[player][0])
                        playCard(0, pick);
                    else if (pick < handCounts[player][0] + handCounts[player][1])
                        playCard(1, pick - handCounts[player][0]);
                    else {
                        int index = pick - handCounts[player][0] - handCounts[player][1];
                        // The queen of spades may not be played on the first trick.
                        if (hands[player][2][index].rank == 12) {
                            // When the mapped spade is the queen, the pick shifts to a
                            // neighbouring spade: up one when the queen is the lowest spade, down
                            // one otherwise.
                            if (index == 0)
                                index++;
                            else
                                index--;
                        }
                        playCard(2, index);
                    }
                }
            } else if (trickSize == 0) {
                int pick;
                if (heartsBroken) {
                    pick = random.nextInt(size);
                } else {
                    // Leading later with hearts unbroken: only non-hearts count as options, and
                    // since hearts come last in the mapping every pick lands on a non-heart. With
                    // 0 non-hearts the options become the hearts and the seat is marked void in
                    // clubs, diamonds and spades.
                    int options = size - handCounts[player][3];
                    if (options == 0) {
                        options = handCounts[player][3];
                        mayHoldSuit[player][0] = false;
                        mayHoldSuit[player][1] = false;
                        mayHoldSuit[player][2] = false;
                    }
                    pick = random.nextInt(options);
                }
                // Example: counts 2, 3, 1, 4 with hearts unbroken give 6 options; pick 4 is not
                // below 2 but is below 5, so diamond index 4 - 2 = 2 is played.
                if (pick < handCounts[player][0])
                    playCard(0, pick);
                else if (pick < handCounts[player][0] + handCounts[player][1])
                    playCard(1, pick - handCounts[player][0]);
                else if (pick < handCounts[player][0] + handCounts[player][1] + handCounts[player][2])
                    playCard(2, pick - handCounts[player][0] - handCounts[player][1]);
                else
                    playCard(3, pick - handCounts[player][0] - handCounts[player][1] - handCounts[player][2]);
            } else if (handCounts[player][trick[leader].suit] > 0) {
                // Holding the lead suit: a random card of that suit.
                int leadSuit = trick[leader].suit;
                playCard(leadSuit, random.nextInt(handCounts[player][leadSuit]));
            } else {
                // Void in the lead suit: a random card from the whole hand, hearts and the queen
                // included.
                int pick = random.nextInt(size);
                if (pick < handCounts[player][0])
                    playCard(0, pick);
                else if (pick < handCounts[player][0] + handCounts[player][1])
                    playCard(1, pick - handCounts[player][0]);
                else if (pick < handCounts[player][0] + handCounts[player][1] + handCounts[player][2])
                    playCard(2, pick - handCounts[player][0] - handCounts[player][1]);
                else
                    playCard(3, pick - handCounts[player][0] - handCounts[player][1] - handCounts[player][2]);
            }
        } else if (level == 2) {
            // Level 2 uses fixed rules; any level other than 1 or 2 runs the sampling search
            // below.
            playHeuristicMove(currentPlayer);
        } else {
            int player = currentPlayer;
            int moveCount;
            // moveCount must equal the number of children root.expand creates, because results,
            // best and the final hand index all follow that child order. Leading after the first
            // card with hearts unbroken drops hearts unless only hearts remain; a 13-card hand
            // uses firstTrickOptions; following uses the lead-suit count; a void seat may play
            // anything.
            if (trickSize == 0 && handSize(player) != 13) {
                moveCount = !heartsBroken && handSize(player) != handCounts[player][3]
                        ? handSize(player) - handCounts[player][3] : handSize(player);
            } else if (handSize(player) == 13) {
                moveCount = firstTrickOptions(player);
            } else if (handCounts[player][trick[leader].suit] != 0) {
                moveCount = handCounts[player][trick[leader].suit];
            } else {
                moveCount = handSize(player);
            }
            int[] results = new int[moveCount];
            // The first root is built outside the loop so root and its children exist even when
            // moveCount is 1 and no playouts run; every result then stays 0.
            sampleHands(player);
            // The root starts with this seat to act, its real hand and sampled opponents, the live
            // played cards and trick, the lead suit or -1 when leading, trickSize as trick index,
            // and the trick leader as starter.
            Node root = new Node(null, player, sampledHands, sampledCounts, playedCards, playedCounts, trick,
                    trickSize == 0 ? -1 : trick[leader].suit, trickSize, leader, heartsBroken, roundScores);
            root.expand();
            if (moveCount > 1) {
                // Each run draws a new consistent deal of hidden cards and rebuilds the root, so
                // every move is scored across simulations different deals rather than a single
                // guess.
                for (int run = 0; run < simulations; run++) {
                    sampleHands(player);
                    root = new Node(null, player, sampledHands, sampledCounts, playedCards, playedCounts, trick,
                            trickSize == 0 ? -1 : trick[leader].suit, trickSize, leader, heartsBroken, roundScores);
                    root.expand();
                    // children[move] plays the move-th legal card; its copied state is played out
                    // to the end of the round and the outcome added to results[move].
                    for (int move = 0; move < moveCount; move++) {
                        Node child = root.children[move];
                        // turn is the seat that acts after this move; when the move completed a
                        // trick, child.player is that trick's winner.
                        int turn = child.player;

                        // Copy the child state so the playout can modify it.
                        Card[][][] simCards = new Card[4][4][];
                        int[][] simCounts = new int[4][4];
                        for (int p = 0; p < 4; p++) {
                            for (int s = 0; s < 4; s++) {
                                simCards[p][s] = new Card[child.counts[p][s]];
                                simCounts[p][s] = child.counts[p][s];
                                for (int n = 0; n < simCounts[p][s]; n++)
                                    simCards[p][s][n] = child.cards[p][s][n];
                            }
                        }
                        Card[][] simPlayed = new Card[4][13];
                        int[] simPlayedCounts = new int[4];
                        for (int s = 0; s < 4; s++) {
                            simPlayedCounts[s] = child.playedCounts[s];
                            for (int n = 0; n < simPlayedCounts[s]; n++)
                                simPlayed[s][n] = child.playedCards[s][n];
                        }
                        Card[] simTrick = new Card[4];
                        for (int p = 0; p < 4; p++)
                            simTrick[p] = child.trick[p];
                        int simIndex = child.trickIndex;
                        int starter = child.starter;
                        // broken is a one-element array so playAt can set the hearts flag inside
                        // playSimulatedMove and later calls in this playout see it.
                        boolean[] broken = {child.heartsBroken};
                        int[] simScores = new int[4];
                        for (int p = 0; p < 4; p++)
                            simScores[p] = child.scores[p];

                        // Play the rest of the round out.
                        while (Node.totalCards(simCounts, turn) > 0) {
                            // simIndex 0 means the trick slots hold a finished trick: its winner
                            // is confirmed from the cards, that seat leads with suit -1, and the
                            // next three seats follow the led suit while simIndex advances 1, 2,
                            // 3, 0.
                            if (simIndex == 0) {
                                for (int p = 0; p < 4; p++) {
                                    if (simTrick[p].suit == simTrick[starter].suit && simTrick[p].rank > simTrick[starter].rank)
                                        starter = p;
                                }
                                Node.playSimulatedMove(starter, -1, simCards, simCounts, simPlayed, simPlayedCounts, simScores, simTrick, simIndex, broken);
                                simIndex++;
                                simIndex %= 4;
                                int leadSuit = simTrick[starter].suit;
                                turn = starter;
                                for (int n = 0; n < 3; n++) {
                                    turn++;
                                    turn %= 4;
                                    Node.playSimulatedMove(turn, leadSuit, simCards, simCounts, simPlayed, simPlayedCounts, simScores, simTrick, simIndex, broken);
                                    simIndex++;
                                    simIndex %= 4;
                                }
                            } else {
                                // Mid-trick: the seats still owed a card play in turn, following
                                // the suit of the starter's card, until simIndex wraps to 0.
                                for (; simIndex != 0; simIndex++, simIndex %= 4) {
                                    Node.playSimulatedMove(turn, simTrick[starter].suit, simCards, simCounts, simPlayed, simPlayedCounts, simScores, simTrick, simIndex, broken);
                                    turn++;
                                    turn %= 4;
                                }
                            }
                            // The highest card of the starter's suit wins; starter is updated so
                            // the next pass treats the winner as leader, and all four cards'
                            // points go to it.
                            for (int p = 0; p < 4; p++) {
                                if (simTrick[p].suit == simTrick[starter].suit && simTrick[p].rank > simTrick[starter].rank)
                                    starter = p;
                            }
                            for (int p = 0; p < 4; p++)
                                simScores[starter] += simTrick[p].points;
                            // Once all 26 points are assigned, later tricks cannot change any
                            // score, so the playout stops early.
                            if (simScores[0] + simScores[1] + simScores[2] + simScores[3] == 26)
                                break;
                        }

                        // Shooting the moon gives everyone else 26 points.
                        for (int p = 0; p < 4; p++) {
                            // The moon seat is scored 0 and the others 26, matching
                            // addRoundScores; the break matters because after the rewrite the
                            // following seats would read 26 and trigger it again.
                            if (simScores[p] == 26) {
                                simScores[p] = 0;
                                simScores[(p + 1) % 4] = 26;
                                simScores[(p + 2) % 4] = 26;
                                simScores[(p + 3) % 4] = 26;
                                break;
                            }
                        }
                        // The deciding seat's own points weigh three times against the move and
                        // every opponent point counts for it, so higher results are better.
                        // Example: own 5, opponents 10, 8 and 3 gives -15 + 21 = 6 for that
                        // playout.
                        for (int p = 0; p < 4; p++) {
                            if (p == player)
                                results[move] -= simScores[p] * 3;
                            else
                                results[move] += simScores[p];
                        }
                    }
                }
            }

            // The root left from the last run supplies the state for the rule checks below: its
            // own row is the real hand, the other rows are that run's sample.
            int rootPlayer = root.player;
            Card[] rootTrick = root.trick;
            int rootTrickIndex = root.trickIndex;
            Card[][][] rootCards = root.cards;
            int[][] rootCounts = root.counts;
            Card[][] rootPlayed = root.playedCards;
            int[] rootPlayedCounts = root.playedCounts;
            // moonShot is judged on that sampled deal; when true it disables both adjust rules
            // below, though not the void discard.
            boolean moonShot = Node.canShootMoon(rootPlayer, rootCards, rootCounts, rootPlayed, rootPlayedCounts, root.scores);
            int best;
            choose:
            {
                // When following, every child plays the lead suit if the seat holds it, so an
                // off-suit first child reveals a void. A void seat then discards the queen when it
                // is among the children, else a king or ace of spades; each loop leaves best at
                // moveCount when nothing matches, and control falls through to the scored choice.
                if (root.leadSuit != -1) {
                    Node first = root.children[0];
                    if (Node.findChangedCard(first.counts, first.cards, root.counts, root.cards).suit != root.leadSuit) {
                        // Unable to follow: discard the queen of spades, then a high spade.
                        for (best = 0; best < moveCount; best++) {
                            Node child = root.children[best];
                            if (Node.findChangedCard(child.counts, child.cards, root.counts, root.cards).points == 13)
                                break choose;
                        }
                        for (best = 0; best < moveCount; best++) {
                            Node child = root.children[best];
                            Card card = Node.findChangedCard(child.counts, child.cards, root.counts, root.cards);
                            if (card.suit == 2 && card.rank > 12)
                                break choose;
                        }
                    }
                }
                // Scored choice: the highest result, with the lowest index winning ties since only
                // a strictly greater result replaces best.
                best = 0;
                for (int n = 1; n < moveCount; n++) {
                    if (results[n] > results[best])
                        best = n;
                }
                Node chosenNode = root.children[best];
                // chosen is the card best plays, recovered by comparing the child's hand with the
                // root's.
                Card chosen = Node.findChangedCard(chosenNode.counts, chosenNode.cards, root.counts, root.cards);
                adjust:
                {
                    // First adjustment: leading a spade when some non-spade move exists. Spade
                    // children never outnumber the spades held, so moveCount above the spade count
                    // guarantees a non-spade child for the search below.
                    if (moveCount > 1 && moveCount > root.counts[rootPlayer][2] && root.leadSuit == -1 && chosen.suit == 2) {
                        if (moonShot)
                            break adjust;
                        int queenMove = -1;
                        for (int n = 0; n < moveCount; n++) {
                            Node child = root.children[n];
                            if (Node.findChangedCard(child.counts, child.cards, root.counts, root.cards).points == 13) {
                                queenMove = n;
                                break;
                            }
                        }
                        // With the queen a legal lead, the spade stays only when (other seats that
                        // may hold spades + 1) × (spades held - 1) exceeds 12 minus spades played,
                        // and best is not the queen itself. Example: 4 spades held, two others may
                        // hold spades, 3 played: 3 × 3 = 9 is not above 9, so the best non-spade
                        // move replaces it.
                        if (queenMove != -1) {
                            // Avoid leading spades while holding the queen unless spades are likely to run out.
                            if (((mayHoldSuit[(rootPlayer + 1) % 4][2] ? 1 : 0) + (mayHoldSuit[(rootPlayer + 2) % 4][2] ? 1 : 0)
                                    + (mayHoldSuit[(rootPlayer + 3) % 4][2] ? 1 : 0) + 1) * (rootCounts[rootPlayer][2] - 1) > 12 - rootPlayedCounts[2]
                                    && best != queenMove) {
                                break adjust;
                            }
                            // best becomes the lowest-index non-spade child, then any later
                            // non-spade child with a strictly greater result replaces it.
                            best = 0;
                            while (true) {
                                if (best >= moveCount) {
                                    best = -1;
                                    break;
                                }
                                Node child = root.children[best];
                                if (Node.findChangedCard(child.counts, child.cards, root.counts, root.cards).suit != 2)
                                    break;
                                best++;
                            }
                            for (int n = best + 1; n < moveCount; n++) {
                                Node child = root.children[n];
                                if (Node.findChangedCard(child.counts, child.cards, root.counts, root.cards).suit != 2 && results[n] > results[best])
                                    best = n;
                            }
                            break adjust;
                        }
                    }
                    // Second adjustment: a queen, king or ace of spades chosen while leading or
                    // following spades is replaced by the next-best move unless one of the keep
                    // conditions below breaks out of adjust.
                    if (moveCount > 1 && chosen.suit == 2) {
                        int rank = chosen.rank;
                        if (rank > 11 && !moonShot) {
                            int leadSuit = root.leadSuit;
                            if (leadSuit == -1 || leadSuit == 2) {
                                if (leadSuit != -1) {
                                    // Following spades with the queen keeps it only if a king or
                                    // ace already lies in the trick. offset steps back from this
                                    // seat through the trickIndex seats that have already played,
                                    // since play moves up one seat at a time from the leader.
                                    if (rank == 12) {
                                        // Keep the queen if a higher spade is already in the trick.
                                        int offset = 0;
                                        for (int n = 0; n < rootTrickIndex; n++) {
                                            offset--;
                                            int p = (rootPlayer + offset + 4) % 4;
                                            if (rootTrick[p].suit == 2 && rootTrick[p].rank > 12)
                                                break adjust;
                                        }
                                    } else {
                                        // Following with the king or ace keeps it if the queen is
                                        // also held. When this seat plays last, the high spade is
                                        // also kept unless the queen is among the three cards
                                        // already played.
                                        for (int n = 0; n < rootCounts[rootPlayer][2]; n++) {
                                            if (rootCards[rootPlayer][2][n].rank == 12)
                                                break adjust;
                                        }
                                        if (rootTrickIndex == 3) {
                                            boolean queenInTrick = false;
                                            for (int n = 0; n < 3; n++) {
                                                if (rootTrick[(rootPlayer + n + 1) % 4].points == 13) {
                                                    queenInTrick = true;
                                                    break;
                                                }
                                            }
                                            if (!queenInTrick)
                                                break adjust;
                                        }
                                        // Find the player this player passed to.
                                        int target = -1;
                                        for (int n = 1; n < 4; n++) {
                                            int t = (rootPlayer + n) % 4;
                                            if (passedCards[rootPlayer][t][0] != null) {
                                                target = t;
                                                break;
                                            }
                                        }
                                        // passedQueen is true when the three cards this seat
                                        // passed to target include the queen; if target has
                                        // already played to this trick with a card other than the
                                        // queen, the high spade is kept.
                                        boolean passedQueen = false;
                                        for (int n = 0; n < 3; n++) {
                                            if (target != -1 && passedCards[rootPlayer][target][n].points == 13) {
                                                passedQueen = true;
                                                break;
                                            }
                                        }
                                        int offset = 0;
                                        for (int n = 0; n < rootTrickIndex; n++) {
                                            offset--;
                                            int p = (rootPlayer + offset + 4) % 4;
                                            if (passedQueen && p == target && rootTrick[p].points != 13)
                                                break adjust;
                                        }
                                    }
                                } else if (rank != 12) {
                                    // Leading the king or ace keeps it once the queen has been
                                    // played, or while this seat holds the queen.
                                    for (int n = 0; n < rootPlayedCounts[2]; n++) {
                                        if (rootPlayed[2][n].rank == 12)
                                            break adjust;
                                    }
                                    for (int n = 0; n < rootCounts[rootPlayer][2]; n++) {
                                        if (rootCards[rootPlayer][2][n].rank == 12)
                                            break adjust;
                                    }
                                } else {
                                    // Leading the queen: unseen counts spades neither played nor
                                    // held, highLeft counts the king and ace not yet seen, and the
                                    // lead stays only when every unseen spade is one of them.
                                    // Example: 8 spades played without king or ace, 3 held (queen
                                    // and two low): unseen 2, highLeft 2, so the queen lead stays.
                                    int unseen = 13 - rootPlayedCounts[2] - rootCounts[rootPlayer][2];
                                    int highLeft = 2;
                                    for (int n = 0; n < rootPlayedCounts[2]; n++) {
                                        if (rootPlayed[2][n].rank > 12)
                                            highLeft--;
                                    }
                                    for (int n = 0; n < rootCounts[rootPlayer][2]; n++) {
                                        if (rootCards[rootPlayer][2][n].rank > 12)
                                            highLeft--;
                                    }
                                    if (unseen > 0 && unseen == highLeft)
                                        break adjust;
                                }
                                // Fall back to the next best move.
                                if (best == 0) {
                                    best = 1;
                                    for (int n = 2; n < moveCount; n++) {
                                        if (results[n] > results[best])
                                            best = n;
                                    }
                                } else {
                                    int alternative = 0;
                                    for (int n = 1; n < moveCount; n++) {
                                        if (n != best && results[n] > results[alternative])
                                            alternative = n;
                                    }
                                    best = alternative;
                                }
                            }
                        }
                    }
                }
            }

            // best indexes the root's children, whose order matches the live hand: the lead suit
            // by rank when following with it, otherwise clubs, diamonds, spades, then hearts, each
            // by rank. A 13-card hand holding clubs plays clubs[best], matching expand, which then
            // offers only clubs.
            int size = handSize(player);
            int suit;
            if (size == 13)
                suit = 0;
            else if (trickSize != 0)
                suit = trick[leader].suit;
            else
                suit = -1;
            if (suit != -1 && handCounts[player][suit] != 0) {
                playCard(suit, best);
            } else if (best < handCounts[player][0]) {
                playCard(0, best);
            } else if (best < handCounts[player][0] + handCounts[player][1]) {
                playCard(1, best - handCounts[player][0]);
            } else if (best < handCounts[player][0] + handCounts[player][1] + handCounts[player][2]) {
                // On a first-card hand expand skipped the queen, so spade children after it sit
                // one position lower than in the hand; the index moves up one when the queen lies
                // at or before it. Example: spades [4, Q, A] with best on spade child 1 gives
                // index 2, the ace.
                if (size == 13 && !hasAllPenalties(player)) {
                    int index = best - handCounts[player][0] - handCounts[player][1];
                    boolean skipQueen = false;
                    for (int n = 0; n <= index; n++) {
                        if (hands[player][2][n].rank == 12) {
                            skipQueen = true;
                            break;
                        }
                    }
                    if (skipQueen) {
                        index++;
                        playCard(2, index);
                        return;
                    }
                    playCard(2, index);
                    return;
                }
                playCard(2, best - handCounts[player][0] - handCounts[player][1]);
            } else {
                playCard(3, best - handCounts[player][0] - handCounts[player][1] - handCounts[player][2]);
            }
        }
    }

    // Plays a move chosen by fixed rules.
    public static void playHeuristicMove(int player) {
        // Five situations in turn: the seat's first card of the round, leading, void in the lead
        // suit, following before the last seat, and following last.
        int size = handSize(player);
        if (size == 13) {
            // All-penalty hand: both minor suits are marked void, then the lowest spade is played,
            // which is the queen as the only spade, or with 13 hearts the one at index 12, the
            // highest.
            if (hasAllPenalties(player)) {
                mayHoldSuit[player][0] = false;
                mayHoldSuit[player][1] = false;
                if (handCounts[player][2] > 0)
                    playCard(2, 0);
                else
                    playCard(3, 12);
            } else if (handCounts[player][0] > 0) {
                playCard(0, handCounts[player][0] - 1);
            } else {
                // Without clubs: the highest diamond when no spade is held, when the queen is
                // held, or when no spade outranks the queen; otherwise the highest spade, or the
                // one below it when the top spade is the queen.
                if (handCounts[player][1] != 0) {
                    if (handCounts[player][2] <= 0) {
                        playCard(1, handCounts[player][1] - 1);
                        return;
                    }
                    boolean hasQueen = containsRank(hands[player][2], handCounts[player][2], new Card(2, 12));
                    if (hasQueen || hands[player][2][handCounts[player][2] - 1].rank <= 12) {
                        playCard(1, handCounts[player][1] - 1);
                        return;
                    }
                }
                if (hands[player][2][handCounts[player][2] - 1].rank == 12)
                    playCard(2, handCounts[player][2] - 2);
                else
                    playCard(2, handCounts[player][2] - 1);
            }
        } else if (trickSize == 0) {
            // Leading with hearts unbroken and a non-heart in hand: the lowest-ranked bottom card
            // among clubs, diamonds and spades, with earlier suits winning equal ranks.
            Card other = null;
            if (!heartsBroken) {
                if (handCounts[player][0] > 0 || handCounts[player][1] > 0 || handCounts[player][2] > 0) {
                    Card low = null;
                    for (int s = 0; s < 3; s++) {
                        if (handCounts[player][s] > 0 && (low == null || hands[player][s][0].rank < low.rank))
                            low = hands[player][s][0];
                    }
                    // If that card is the queen of spades, a second spade is led when held, which
                    // outranks the queen; otherwise the lower of the lowest club and lowest
                    // diamond, with diamonds winning only when strictly lower. A lone queen with
                    // no minor-suit card stays.
                    if (low.suit == 2 && low.rank == 12) {
                        if (handCounts[player][2] > 1) {
                            low = hands[player][2][1];
                        } else if (handCounts[player][0] > 0 || handCounts[player][1] > 0) {
                            if (handCounts[player][0] > 0)
                                other = hands[player][0][0];
                            if (handCounts[player][1] > 0 && (other == null || hands[player][1][0].rank < other.rank))
                                low = hands[player][1][0];
                            else
                                low = other;
                        }
                    }
                    playCard(low.suit, indexInHand(player, low));
                    return;
                }
            }
            // Hearts broken, or only hearts left: the same lowest-card rule across all four suits,
            // with the queen fallback also considering the lowest heart.
            Card low = null;
            for (int s = 0; s < 4; s++) {
                if (handCounts[player][s] > 0 && (low == null || hands[player][s][0].rank < low.rank))
                    low = hands[player][s][0];
            }
            if (low.suit == 2 && low.rank == 12) {
                if (handCounts[player][2] > 1) {
                    low = hands[player][2][1];
                } else if (handCounts[player][0] > 0 || handCounts[player][1] > 0 || handCounts[player][3] > 0) {
                    if (handCounts[player][0] > 0)
                        other = hands[player][0][0];
                    if (handCounts[player][1] > 0 && (other == null || hands[player][1][0].rank < other.rank))
                        low = hands[player][1][0];
                    else
                        low = other;
                    if (handCounts[player][3] > 0 && (low == null || hands[player][3][0].rank < low.rank))
                        low = hands[player][3][0];
                }
            }
            playCard(low.suit, indexInHand(player, low));
        } else if (handCounts[player][trick[leader].suit] == 0) {
            // Cannot follow: discard the queen, a high spade, a heart, or the highest card.
            Card queen = new Card(2, 12);
            // containsRank looks only at ranks in the spade array, so the throwaway Card(2, 12)
            // tests for the queen, and indexInHand then finds it by suit and rank.
            if (containsRank(hands[player][2], handCounts[player][2], queen)) {
                playCard(2, indexInHand(player, queen));
            } else if (handCounts[player][2] > 0 && hands[player][2][handCounts[player][2] - 1].rank > 12) {
                playCard(2, handCounts[player][2] - 1);
            } else if (handCounts[player][3] > 0) {
                playCard(3, handCounts[player][3] - 1);
            } else {
                Card high = null;
                for (int s = 0; s < 3; s++) {
                    if (handCounts[player][s] > 0 && (high == null || hands[player][s][handCounts[player][s] - 1].rank > high.rank))
                        high = hands[player][s][handCounts[player][s] - 1];
                }
                playCard(high.suit, indexInHand(player, high));
            }
        } else if (trickSize < 3) {
            int suit = trick[leader].suit;
            // Highest card that still loses to a card in the trick.
            int index = 0;
            // Scans upward keeping the last card below any lead-suit card already in the trick;
            // with none below, index stays 0, the lowest card. Trick cards are read in seat order
            // from leader for trickSize seats. Example: hand [4, 9, K] with a 10 in the trick
            // gives index 1, the 9.
            for (int i = 1; i < handCounts[player][suit]; i++) {
                for (int n = 0; n < trickSize; n++) {
                    Card card = trick[(leader + n) % 4];
                    if (card.suit == suit && hands[player][suit][i].rank < card.rank)
                        index = i;
                }
            }
            // Holding the queen while the picked card is the king or ace means a higher spade lies
            // in the trick, so the card one below goes instead, which may be the queen. Example:
            // spades [5, Q, K] under an ace gives index 2, so the queen at index 1 is played.
            if (suit == 2 && containsRank(hands[player][2], handCounts[player][2], new Card(2, 12))
                    && hands[player][2][index].rank > 12) {
                playCard(2, index - 1);
                return;
            }
            // When the pick is the queen and no king or ace is in the trick, the spade above it is
            // played if more than one spade is held; otherwise the queen itself goes.
            if (suit == 2 && hands[player][2][index].rank == 12) {
                boolean higherSpade = false;
                for (int n = 0; n < trickSize; n++) {
                    Card card = trick[(leader + n) % 4];
                    if (card.suit == 2 && card.rank > 12)
                        higherSpade = true;
                }
                if (!higherSpade && handCounts[player][2] != 1)
                    playCard(2, index + 1);
                else
                    playCard(2, index);
            } else {
                playCard(suit, index);
            }
        } else {
            int suit = trick[leader].suit;
            // Last to play: mustWin stays true only when even the lowest card of the lead suit
            // beats every lead-suit card in the trick. Then the highest card goes, stepping below
            // a top queen of spades when another spade exists; otherwise the highest losing card,
            // found as in the branch above.
            boolean mustWin = true;
            for (int n = 0; n < trickSize; n++) {
                Card card = trick[(leader + n) % 4];
                if (card.suit == suit && hands[player][suit][0].rank < card.rank)
                    mustWin = false;
            }
            if (mustWin) {
                if (suit == 2 && handCounts[player][2] > 1) {
                    if (hands[player][2][handCounts[player][2] - 1].rank == 12) {
                        playCard(2, handCounts[player][2] - 2);
                        return;
                    }
                    playCard(2, handCounts[player][2] - 1);
                    return;
                }
                playCard(suit, handCounts[player][suit] - 1);
            } else {
                int index = 0;
                for (int i = 1; i < handCounts[player][suit]; i++) {
                    for (int n = 0; n < trickSize; n++) {
                        Card card = trick[(leader + n) % 4];
                        if (card.suit == suit && hands[player][suit][i].rank < card.rank)
                            index = i;
                    }
                }
                playCard(suit, index);
            }
        }
    }

    // Returns true once all 26 points are taken while the current player still holds cards.
    public static boolean allPointsTaken() {
        // Example: round scores 13, 8, 5 and 0 sum to 26, so with cards still in the current
        // player's hand the remaining tricks cannot change any score.
        int sum = roundScores[0] + roundScores[1] + roundScores[2] + roundScores[3];
        return sum == 26 && handSize(currentPlayer) > 0;
    }

    public static boolean isGameOver() {
        // One seat at or above scoreLimit is enough to end the game, whatever the other totals
        // are.
        for (int i = 0; i < 4; i++) {
            if (totalScores[i] >= scoreLimit)
                return true;
        }

        return false;
    }

    // Returns true if the current player is certain to take all remaining tricks.
    public static boolean winsRemainingTricks() {
        // If every point is already assigned the outcome is settled. Otherwise each suit the
        // current player holds is checked: any opponent whose highest card of that suit outranks
        // the player's lowest returns false. Suits the player lacks are not examined.
        if (roundScores[0] + roundScores[1] + roundScores[2] + roundScores[3] == 26)
            return true;
        for (int suit = 0; suit < 4; suit++) {
            if (handCounts[currentPlayer][suit] > 0) {
                for (int n = 1; n < 4; n++) {
                    int other = (currentPlayer + n) % 4;
                    if (handCounts[other][suit] > 0
                            && hands[other][suit][handCounts[other][suit] - 1].rank > hands[currentPlayer][suit][0].rank)
                        return false;
                }
            }
        }
        return true;
    }

    // Returns true if the player holds all hearts, or all but one with the queen of spades.
    public static boolean hasAllPenalties(int player) {
        // The 12-heart case needs exactly one spade, the queen, which leaves no clubs or diamonds;
        // for such hands legalMoves and firstTrickOptions allow all 13 cards.
        return handCounts[player][3] == 13 || handCounts[player][3] == 12 &&
                handCounts[player][2] == 1 && hands[player][2][0].rank == 12;
    }

    // Returns the highest club, diamond or heart, or null.
    public static Card highestNonSpade(Card[][] hand, int[] handCount) {
        // Compares the top cards of clubs, diamonds and hearts by rank alone; a tie keeps the
        // earlier suit since only a strictly higher rank replaces max. choosePassCards calls it to
        // fill pass slots.
        Card max = null;
        if (handCount[0] != 0)
            max = hand[0][handCount[0] - 1];
        if (handCount[1] != 0 && (max == null || hand[1][handCount[1] - 1].rank > max.rank))
            max = hand[1][handCount[1] - 1];
        if (handCount[3] != 0 && (max == null || hand[3][handCount[3] - 1].rank > max.rank))
            max = hand[3][handCount[3] - 1];

        return max;
    }

    // =========================================================================
    // Passing
    // =========================================================================

    // Applies a pass for the whole table; null entries are chosen by the AI.
    public static void passCards(Card[][] passCards, int direction) {
        // Direction 0 passes to the next seat, 1 to the previous seat, 2 across; any other value
        // passes nothing. Supplied cards are removed by swapping each to the end of its suit and
        // shrinking the count, which can unsort the suit until applyPasses re-sorts it; a null
        // entry lets choosePassCards pick for that seat. All removals happen before applyPasses,
        // so no received card is passed on.
        switch (direction) {
            case 0: {
                for (int i = 0; i < 4; i++) {
                    if (passCards[i] != null) {
                        passedCards[i][(i + 1) % 4] = passCards[i];
                        for (Card c : passCards[i])
                            swap(hands[i][c.suit], indexInHand(i, c), --handCounts[i][c.suit]);
                    } else
                        passedCards[i][(i + 1) % 4] = choosePassCards(hands[i], handCounts[i]);
                }
                applyPasses();
                break;
            }
            case 1: {
                for (int i = 0; i < 4; i++) {
                    if (passCards[i] != null) {
                        passedCards[i][(i + 3) % 4] = passCards[i];
                        for (Card c : passCards[i])
                            swap(hands[i][c.suit], indexInHand(i, c), --handCounts[i][c.suit]);
                    } else
                        passedCards[i][(i + 3) % 4] = choosePassCards(hands[i], handCounts[i]);
                }
                applyPasses();
                break;
            }
            case 2: {
                for (int i = 0; i < 4; i++) {
                    if (passCards[i] != null) {
                        passedCards[i][(i + 2) % 4] = passCards[i];
                        for (Card c : passCards[i])
                            swap(hands[i][c.suit], indexInHand(i, c), --handCounts[i][c.suit]);
                    } else
                        passedCards[i][(i + 2) % 4] = choosePassCards(hands[i], handCounts[i]);
                }
                applyPasses();
                break;
            }
            default: {

            }
        }
    }

    // Applies one player's pass, lets the AI pass for the others, and returns the cards received.
    public static Card[] passFromPlayer(int player, Card[] passCards, int direction) {
        // Same flow as passCards with only player's cards supplied. The return is what player
        // receives: from the previous seat for direction 0, the next seat for 1, the seat across
        // for 2; other directions pass nothing and return null.
        switch (direction) {
            case 0: {
                for (int i = 0; i < 4; i++) {
                    if (i == player) {
                        passedCards[i][(i + 1) % 4] = passCards;
                        for (Card c : passCards)
                            swap(hands[player][c.suit], indexInHand(player, c), --handCounts[player][c.suit]);
                    } else
                        passedCards[i][(i + 1) % 4] = choosePassCards(hands[i], handCounts[i]);
                }
                applyPasses();
                return passedCards[(player + 3) % 4][player];
            }
            case 1: {
                for (int i = 0; i < 4; i++) {
                    if (i == player) {
                        passedCards[i][(i + 3) % 4] = passCards;
                        for (Card c : passCards)
                            swap(hands[player][c.suit], indexInHand(player, c), --handCounts[player][c.suit]);
                    } else
                        passedCards[i][(i + 3) % 4] = choosePassCards(hands[i], handCounts[i]);
                }
                applyPasses();
                return passedCards[(player + 1) % 4][player];
            }
            case 2: {
                for (int i = 0; i < 4; i++) {
                    if (i == player) {
                        passedCards[i][(i + 2) % 4] = passCards;
                        for (Card c : passCards)
                            swap(hands[player][c.suit], indexInHand(player, c), --handCounts[player][c.suit]);
                    } else
                        passedCards[i][(i + 2) % 4] = choosePassCards(hands[i], handCounts[i]);
                }
                applyPasses();
                return passedCards[(player + 2) % 4][player];
            }
            default: {
                return null;
            }
        }

    }

    // Adds every passed card to its recipient's hand.
    public static void applyPasses() {
        // Any seat pair whose first slot is set counts as a pass of three cards. The recipient's
        // suit arrays are rebuilt at the new sizes, live cards copied first and received cards
        // appended while handCounts grows.
        for (int from = 0; from < 4; from++) {
            for (int to = 0; to < 4; to++) {
                if (passedCards[from][to][0] != null) {
                    int[] sizes = new int[4];
                    for (int s = 0; s < 4; s++)
                        sizes[s] = handCounts[to][s];
                    for (int n = 0; n < 3; n++)
                        sizes[passedCards[from][to][n].suit]++;
                    Card[][] merged = new Card[4][];
                    for (int s = 0; s < 4; s++) {
                        merged[s] = new Card[sizes[s]];
                        for (int n = 0; n < handCounts[to][s]; n++)
                            merged[s][n] = hands[to][s][n];
                    }
                    for (int n = 0; n < 3; n++) {
                        Card card = passedCards[from][to][n];
                        merged[card.suit][handCounts[to][card.suit]++] = card;
                    }
                    hands[to] = merged;
                }
            }
        }
        // The merged suits are unsorted, so copyCards rebuilds every hand as sorted copies, which
        // index-based play and the two-of-clubs check rely on; the starter is found again because
        // the two may have changed hands.
        hands = Node.copyCards(hands, handCounts);
        for (int i = 0; i < 4; i++) {
            if (handCounts[i][0] != 0 && hands[i][0][0].rank == 2) {
                leader = i;
                currentPlayer = i;
            }
        }
    }

    // Chooses three cards to pass and removes them from the hand.
    public static Card[] choosePassCards(Card[][] hand, int[] handCount) {
        // Cards are chosen by the spade count, and the hand arrays are changed in place, so chosen
        // cards leave the caller's hand. Every removal takes the current last card of its suit,
        // which keeps each suit sorted, so index 0 and count - 1 stay the lowest and highest.
        Card[] pass = new Card[3];
        int chosen;
        // One spade: pass it when it is the queen, king or ace. Then each of clubs, diamonds and
        // hearts with at most three cards and an average rank above 5.4 is emptied from the top
        // while slots remain, and highestNonSpade fills the rest. Example: clubs [9, K] average
        // 11, so the king and then the nine go.
        if (handCount[2] == 1) {
            chosen = 0;
            if (hand[2][0].rank > 11) {
                moveCard(pass, chosen, hand, handCount, 2, 0);
                chosen++;
            }
            if (handCount[0] <= 3 && averageRank(hand[0], handCount[0]) > 5.4)
                for (int i = 0; i < 3; i++) {
                    if (chosen < pass.length && handCount[0] > 0) {
                        moveCard(pass, chosen, hand, handCount, 0, handCount[0] - 1);
                        chosen++;
                    }
                }
            if (handCount[1] <= 3 && averageRank(hand[1], handCount[1]) > 5.4)
                for (int i = 0; i < 3; i++) {
                    if (chosen < pass.length && handCount[1] > 0) {
                        moveCard(pass, chosen, hand, handCount, 1, handCount[1] - 1);
                        chosen++;
                    }
                }
            if (handCount[3] <= 3 && averageRank(hand[3], handCount[3]) > 5.4)
                for (int i = 0; i < 3; i++) {
                    if (chosen < pass.length && handCount[3] > 0) {
                        moveCard(pass, chosen, hand, handCount, 3, handCount[3] - 1);
                        chosen++;
                    }
                }
            while (chosen < 3) {
                Card card = highestNonSpade(hand, handCount);
                if (card == null)
                    break;

                moveCard(pass, chosen, hand, handCount, card.suit, handCount[card.suit] - 1);
                chosen++;
            }
        } else if (handCount[2] == 2) {
            // Two spades both above the jack: pass both, higher first, then the highest club when
            // one or two clubs are held, else the highest non-spade.
            if (hand[2][0].rank > 11 && hand[2][1].rank > 11) {
                moveCard(pass, 0, hand, handCount, 2, 1);
                moveCard(pass, 1, hand, handCount, 2, 0);
                chosen = 2;
                if (handCount[0] > 0 && handCount[0] < 3) {
                    moveCard(pass, 2, hand, handCount, 0, handCount[0] - 1);
                    chosen = 3;
                } else {
                    Card card = highestNonSpade(hand, handCount);
                    if (card != null) {
                        moveCard(pass, 2, hand, handCount, card.suit, handCount[card.suit] - 1);
                        chosen = 3;
                    }
                }
            } else {
                chosen = 0;
                // Otherwise the queen goes only when it sits above a spade of jack or lower; then
                // the short-suit rule and the fill follow as with one spade.
                if (hand[2][0].rank <= 11 && hand[2][1].rank == 12) {
                    moveCard(pass, 0, hand, handCount, 2, 1);
                    chosen = 1;
                }
                if (handCount[0] <= 3 && averageRank(hand[0], handCount[0]) > 5.4)
                    for (int i = 0; i < 3; i++) {
                        if (chosen < pass.length && handCount[0] > 0) {
                            moveCard(pass, chosen, hand, handCount, 0, handCount[0] - 1);
                            chosen++;
                        }
                    }
                if (handCount[1] <= 3 && averageRank(hand[1], handCount[1]) > 5.4)
                    for (int i = 0; i < 3; i++) {
                        if (chosen < pass.length && handCount[1] > 0) {
                            moveCard(pass, chosen, hand, handCount, 1, handCount[1] - 1);
                            chosen++;
                        }
                    }
                if (handCount[3] <= 3 && averageRank(hand[3], handCount[3]) > 5.4)
                    for (int i = 0; i < 3; i++) {
                        if (chosen < pass.length && handCount[3] > 0) {
                            moveCard(pass, chosen, hand, handCount, 3, handCount[3] - 1);
                            chosen++;
                        }
                    }
                while (chosen < pass.length) {
                    Card card = highestNonSpade(hand, handCount);
                    if (card == null)
                        break;

                    moveCard(pass, chosen, hand, handCount, card.suit, handCount[card.suit] - 1);
                    chosen++;
                }
            }
        } else if (handCount[2] == 3) {
            // Three spades exactly queen, king and ace: pass all three. Queen in the middle with a
            // king or ace above it: pass the top two, then a third as in the two-spade case.
            // Otherwise a king and ace on top lose only the ace, followed by the short-suit rule
            // and fill.
            if ((hand[2][0].rank == 12) && hand[2][1].rank == 13 && hand[2][2].rank == 14) {
                moveCard(pass, 0, hand, handCount, 2, 2);
                moveCard(pass, 1, hand, handCount, 2, 1);
                moveCard(pass, 2, hand, handCount, 2, 0);
                chosen = 3;
            } else if ((hand[2][1].rank == 12) && hand[2][2].rank > 11) {
                moveCard(pass, 0, hand, handCount, 2, 2);
                chosen = 2;
                moveCard(pass, 1, hand, handCount, 2, 1);
                if (handCount[0] > 0 && handCount[0] < 3) {
                    moveCard(pass, 2, hand, handCount, 0, handCount[0] - 1);
                    chosen = 3;
                } else {
                    Card card = highestNonSpade(hand, handCount);
                    if (card != null) {
                        moveCard(pass, 2, hand, handCount, card.suit, handCount[card.suit] - 1);
                        chosen = 3;
                    }
                }
            } else {
                chosen = 0;
                if ((hand[2][1].rank == 13) && hand[2][2].rank == 14) {
                    moveCard(pass, 0, hand, handCount, 2, 2);
                    chosen = 1;
                }
                if (handCount[0] <= 3 && averageRank(hand[0], handCount[0]) > 5.4)
                    for (int i = 0; i < 3; i++) {
                        if (chosen < pass.length && handCount[0] > 0) {
                            moveCard(pass, chosen, hand, handCount, 0, handCount[0] - 1);
                            chosen++;
                        }
                    }
                if (handCount[1] <= 3 && averageRank(hand[1], handCount[1]) > 5.4)
                    for (int i = 0; i < 3; i++) {
                        if (chosen < pass.length && handCount[1] > 0) {
                            moveCard(pass, chosen, hand, handCount, 1, handCount[1] - 1);
                            chosen++;
                        }
                    }
                if (handCount[3] <= 3 && averageRank(hand[3], handCount[3]) > 5.4)
                    for (int i = 0; i < 3; i++) {
                        if (chosen < pass.length && handCount[3] > 0) {
                            moveCard(pass, chosen, hand, handCount, 3, handCount[3] - 1);
                            chosen++;
                        }
                    }
                while (chosen < pass.length) {
                    Card card = highestNonSpade(hand, handCount);
                    if (card == null)
                        break;

                    moveCard(pass, chosen, hand, handCount, card.suit, handCount[card.suit] - 1);
                    chosen++;
                }
            }
        } else {
            // No spades, or four or more: the three highest non-spades, each picked by
            // highestNonSpade.
            chosen = 0;
            while (chosen < pass.length) {
                Card card = highestNonSpade(hand, handCount);
                if (card == null)
                    break;

                moveCard(pass, chosen, hand, handCount, card.suit, handCount[card.suit] - 1);
                chosen++;
            }
        }
        // Fill any remaining slots with the highest spades.
        while (chosen < pass.length) {
            // Any slot still empty takes the highest spade; this covers hands with too few clubs,
            // diamonds and hearts to fill three slots.
            moveCard(pass, chosen, hand, handCount, 2, handCount[2] - 1);
            chosen++;
        }
        return pass;
    }

    // Moves one card from the hand into the pass array.
    public static void moveCard(Card[] pass, int slot, Card[][] hand, int[] handCount, int suit, int index) {
        // The card swaps with the last live card of its suit and the count drops; sorted order
        // survives only when index is that last position, as in every call from choosePassCards.
        pass[slot] = hand[suit][index];
        swap(hand[suit], index, --handCount[suit]);
    }

    // =========================================================================
    // Card
    // =========================================================================

    public static class Card {
        /**
         * Orders cards by the order field, which places suit before rank across the whole deck.
         */
        public static Comparator<Card> BY_ORDER = new Comparator<Card>() {

            @Override
            public int compare(Card c1, Card c2) {
                // Orders lie between 2 and 53, so the plain difference has the sign the comparison
                // needs.
                return c1.order - c2.order;
            }
        };
        /**
         * 0 clubs, 1 diamonds, 2 spades, 3 hearts, as the constructor names them.
         */
        public int suit;
        /**
         * 2 to 14 in the constructor's deck; 12 is the queen, which the queen-of-spades checks
         * test for.
         */
        public int rank;
        /**
         * 13 for the queen of spades, 1 for each heart, 0 otherwise, so one deck carries 26
         * points.
         */
        public int points;
        public String name;
        /**
         * rank + 13 × suit: clubs 2-14, diamonds 15-27, spades 28-40, hearts 41-53. Within one
         * suit, sorting by it is sorting by rank.
         */
        public int order;

        public Card(int suit, int rank) {
            this.suit = suit;
            this.rank = rank;
            switch (suit) {
                case 0: {
                    points = 0;
                    this.name = "CLUBS-" + rank;
                    order = rank;
                    break;
                }
                case 1: {
                    points = 0;
                    this.name = "DIAMONDS-" + rank;
                    order = rank + 13;
                    break;
                }
                case 2: {
                    if (rank == 12)
                        points = 13;
                    else
                        points = 0;
                    this.name = "SPADES-" + rank;
                    order = rank + 26;
                    break;
                }
                case 3: {
                    points = 1;
                    this.name = "HEARTS-" + rank;
                    order = rank + 39;
                    break;
                }
            }
        }

        /**
         * Value equality on suit and rank; hands, search nodes and decoded cards each hold their
         * own Card objects for the same card, so identity comparison would not find them.
         */
        public boolean matches(Card o) {
            return o.suit == suit && o.rank == rank;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Copies every field; copyCards and the Node constructor use it so copies share no Card
         * objects with their source.
         */
        public Card(Card card) {
            this.suit = card.suit;
            this.rank = card.rank;
            this.points = card.points;
            this.order = card.order;
            this.name = card.name;
        }
    }

    // =========================================================================
    // Player helpers
    // =========================================================================

    // Returns the players with the lowest total score.
    public static int[] leadingPlayers() {
        // Three passes: find the lowest total, count the seats at it, then list them in seat
        // order. Example: totals 40, 25, 25 and 60 give [1, 2].
        int low = totalScores[0];
        for (int i = 1; i < 4; i++)
            if (totalScores[i] < low)
                low = totalScores[i];
        int count = 0;
        for (int i = 0; i < 4; i++)
            if (totalScores[i] == low)
                count++;
        int[] result = new int[count];
        int idx = 0;
        for (int i = 0; i < 4; i++)
            if (totalScores[i] == low)
                result[idx++] = i;
        return result;
    }

    // Orders players by total score; the given player is placed first among equal scores.
    public static int[] rankPlayers(int first) {
        // first is handled as a position in result; positions and seats coincide at the start, and
        // each swap of positions i and j carries first along. The exchange sort leaves seats in
        // ascending order of total.
        int[] result = {0, 1, 2, 3};

        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                if (totalScores[result[j]] < totalScores[result[i]]) {
                    if (first == i)
                        first = j;
                    else if (first == j)
                        first = i;

                    int temp = result[i];
                    result[i] = result[j];
                    result[j] = temp;
                }
            }
        }

        // The tracked seat then moves left past equal totals so it ranks first among ties.
        // Example: totals 10, 5, 10, 20 with first 2 sort to [1, 0, 2, 3], then seat 2 swaps ahead
        // of seat 0, giving [1, 2, 0, 3].
        for (int i = first; i > 0 && totalScores[result[i]] == totalScores[result[i - 1]]; i--) {
            int temp = result[i];
            result[i] = result[i - 1];
            result[i - 1] = temp;
        }

        return result;
    }

    // Returns 0 if all players are tied, 1 if the player has the lowest score, -1 otherwise.
    public static int leadStatus(int player) {
        // min is the first seat holding the lowest total; comparing totals rather than seats makes
        // every seat tied for lowest return 1. An all-equal table returns 0 before that test.
        int min = 0;
        for (int i = 1; i < 4; i++)
            if (totalScores[i] < totalScores[min])
                min = i;

        if (totalScores[0] == totalScores[1] && totalScores[1] == totalScores[2] && totalScores[2] == totalScores[3])
            return 0;

        if (totalScores[player] == totalScores[min])
            return 1;

        return -1;
    }

    // Returns the cards the player may legally play now.
    public static List<Card> legalMoves(int player) {
        // First card of the round: an all-penalty hand may play anything, otherwise clubs if held,
        // else diamonds and every spade except the queen, and never hearts. The list holds the
        // hand's own Card objects.
        if (handSize(player) == 13) {
            ArrayList<Card> valid = new ArrayList<>();
            if (hasAllPenalties(player)) {
                for (int i = 0; i < 4; i++)
                    for (int j = 0; j < handCounts[player][i]; j++)
                        valid.add(hands[player][i][j]);
            } else if (handCounts[player][0] != 0) {
                for (int i = 0; i < handCounts[player][0]; i++)
                    valid.add(hands[player][0][i]);
            } else {
                for (int i = 0; i < handCounts[player][1]; i++)
                    valid.add(hands[player][1][i]);
                for (int i = 0; i < handCounts[player][2]; i++)
                    if (hands[player][2][i].rank != 12)
                        valid.add(hands[player][2][i]);
            }
            return valid;
        }
        ArrayList<Card> valid = new ArrayList<>();
        // Leading later: all clubs, diamonds and spades, plus hearts once broken or when nothing
        // else is held.
        if (trickSize == 0) {
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < handCounts[player][i]; j++)
                    valid.add(hands[player][i][j]);
            if (heartsBroken || valid.isEmpty())
                for (int i = 0; i < handCounts[player][3]; i++)
                    valid.add(hands[player][3][i]);
        } else {
            // Following: only the lead suit when it is held, otherwise the whole hand.
            if (handCounts[player][trick[leader].suit] != 0) {
                for (int i = 0; i < handCounts[player][trick[leader].suit]; i++)
                    valid.add(hands[player][trick[leader].suit][i]);
                return valid;
            }
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < handCounts[player][i]; j++)
                    valid.add(hands[player][i][j]);
        }
        return valid;
    }

    // Counts the cards a player may play on the first trick.
    public static int firstTrickOptions(int player) {
        // Counts the same cards legalMoves lists for a 13-card hand; level-1 picks and the
        // search's moveCount use this count.
        if (hasAllPenalties(player))
            return 13;

        if (handCounts[player][0] != 0)
            return handCounts[player][0];

        int sum = handCounts[player][1];
        for (int i = 0; i < handCounts[player][2]; i++)
            if (hands[player][2][i].rank != 12)
                sum++;
        return sum;
    }

    // Returns the number of cards currently in a player's hand.
    public static int handSize(int player) {
        int sum = 0;
        for (int i = 0; i < 4; i++)
            sum += handCounts[player][i];
        return sum;
    }

    // Returns the number of cards counted for a player in the given table.
    public static int countCards(int[][] counts, int player) {
        // Same sum as handSize but over any counts table; sampleHands uses it on the partial deal
        // to see whether a seat is full.
        int sum = 0;
        for (int i = 0; i < 4; i++)
            sum += counts[player][i];
        return sum;
    }

    // =========================================================================
    // Card encoding
    // =========================================================================

    // Decodes three cards packed as 16-bit values (suit in the high byte, rank in the low byte).
    public static Card[] decodePass(long packed) {
        // Card i occupies bits 16i to 16i + 15, card 0 lowest; within a field the high byte is the
        // suit and the low byte the rank. Example: the queen of spades, suit 2 rank 12, is 0x020C.
        Card[] cards = new Card[3];
        for (int i = 0; i < 3; i++) {
            int value = (int) ((packed >>> (i * 16)) & 0xFFFF);
            cards[i] = new Card(value >>> 8, value & 0xFF);
        }
        return cards;
    }

    // Decodes a card stored as (suit << 16) + rank; -1 stands for no card.
    public static Card decodeCard(int value) {
        // Example: the queen of spades encodes as 2 × 65536 + 12 = 131084 and decodes back to suit
        // 2, rank 12. -1 is tested first because shifting it would give suit -1.
        if (value == -1)
            return null;
        return new Card(value >> 16, value & 0xffff);
    }

    /**
     * Decodes each value with decodeCard, so -1 entries become null slots; a null array gives
     * null.
     */
    public static Card[] decodeCards(int[] values) {
        if (values == null)
            return null;
        int length = values.length;
        Card[] cards = new Card[length];
        for (int i = 0; i < length; i++)
            cards[i] = decodeCard(values[i]);
        return cards;
    }

    /**
     * Expects four per-suit arrays; a null suit array decodes to null.
     */
    public static Card[][] decodeHand(int[][] values) {
        if (values == null)
            return null;
        Card[][] cards = new Card[4][];
        for (int i = 0; i < 4; i++)
            cards[i] = decodeCards(values[i]);
        return cards;
    }

    /**
     * Expects one hand per seat, four in all, each decoded with decodeHand.
     */
    public static Card[][][] decodeHands(int[][][] values) {
        if (values == null)
            return null;
        Card[][][] cards = new Card[4][][];
        for (int i = 0; i < 4; i++)
            cards[i] = decodeHand(values[i]);
        return cards;
    }

    // Encodes a card as (suit << 16) + rank; null becomes -1.
    public static int encodeCard(Card card) {
        // Suit goes from bit 16 up and rank into the low 16 bits, which hold any rank up to 14;
        // decodeCard reverses it.
        if (card == null)
            return -1;
        return (card.suit << 16) + card.rank;
    }

    /**
     * Inverse of decodeCards: null slots become -1 and a null array stays null.
     */
    public static int[] encodeCards(Card[] cards) {
        if (cards == null)
            return null;
        int[] values = new int[cards.length];
        for (int i = 0; i < cards.length; i++)
            values[i] = encodeCard(cards[i]);
        return values;
    }

    public static int[][] encodeHand(Card[][] cards) {
        if (cards == null)
            return null;
        int[][] values = new int[4][];
        for (int i = 0; i < 4; i++)
            values[i] = encodeCards(cards[i]);
        return values;
    }

    public static int[][][] encodeHands(Card[][][] cards) {
        if (cards == null)
            return null;
        int[][][] values = new int[4][][];
        for (int i = 0; i < 4; i++)
            values[i] = encodeHand(cards[i]);
        return values;
    }

    // =========================================================================
    // Round progression
    // =========================================================================

    // Applies a moon shot and adds the round scores to the totals.
    public static void addRoundScores() {
        // The scan stops after the first rewrite because the other seats then read 26 and would
        // trigger it again. roundScores keeps the rewritten values after the totals are updated.
        for (int i = 0; i < 4; i++) {
            if (roundScores[i] == 26) {
                roundScores[i] = 0;
                roundScores[(i + 1) % 4] = 26;
                roundScores[(i + 2) % 4] = 26;
                roundScores[(i + 3) % 4] = 26;
                break;
            }
        }
        for (int i = 0; i < 4; i++)
            totalScores[i] += roundScores[i];
    }

    // =========================================================================
    // Hand sampling
    // =========================================================================

    // Deals the cards unseen by the player randomly to the opponents, respecting
    // known voids and cards the player passed, into sampledHands and sampledCounts.
    public static void sampleHands(int player) {
        // Three passes over the shared deck randomize the order in which hidden cards are gathered
        // and so how they are dealt; the call also replaces the shared Random.
        shuffle(deck, 3, 0, 51);
        // passTarget is the first seat after this one in seat order to which it recorded a pass,
        // or -1 when none is recorded; those cards are known to sit in that seat's hand until
        // played.
        int passTarget = -1;
        for (int n = 1; n < 4; n++) {
            int t = (player + n) % 4;
            if (passedCards[player][t][0] != null) {
                passTarget = t;
                break;
            }
        }
        Card[][] unseen = new Card[4][13];
        int[] unseenCounts = new int[4];
        // The deciding seat's sampled hand is its real hand, referencing the same Card objects.
        for (int s = 0; s < 4; s++) {
            sampledCounts[player][s] = handCounts[player][s];
            sampledHands[player][s] = new Card[handCounts[player][s]];
            for (int n = 0; n < handCounts[player][s]; n++)
                sampledHands[player][s][n] = hands[player][s][n];
        }
        // unseen gathers per suit every card not in this seat's hand, not yet played, which
        // includes the current trick, and not among the cards it passed.
        for (int n = 0; n < 52; n++) {
            Card card = deck[n];
            if (!containsRank(hands[player][card.suit], handCounts[player][card.suit], card)) {
                if (!containsRank(playedCards[card.suit], playedCounts[card.suit], card)) {
                    if (passTarget != -1) {
                        Card[] passed = passedCards[player][passTarget];
                        boolean wasPassed = false;
                        for (int m = 0; m < 3; m++) {
                            if (card.suit == passed[m].suit && card.rank == passed[m].rank) {
                                wasPassed = true;
                                break;
                            }
                        }
                        if (wasPassed)
                            continue;
                    }
                    unseen[card.suit][unseenCounts[card.suit]++] = card;
                }
            }
        }

        // Deal the most constrained suits first.
        int[] possible = new int[4];
        // possible[s] counts opponents not marked void in s; suits with fewer possible holders are
        // dealt first, so a suit only one seat can hold is placed before other suits fill that
        // seat. The swap sort moves order along with possible.
        for (int p = 0; p < 4; p++) {
            for (int s = 0; s < 4; s++) {
                if (p != player && mayHoldSuit[p][s])
                    possible[s]++;
            }
        }
        int[] order = {0, 1, 2, 3};
        for (int a = 0; a < 4; a++) {
            for (int b = a + 1; b < 4; b++) {
                if (possible[b] < possible[a]) {
                    int temp = order[b];
                    order[b] = order[a];
                    order[a] = temp;
                    temp = possible[b];
                    possible[b] = possible[a];
                    possible[a] = temp;
                }
            }
        }
        // Each opponent's target is its real card count, so a valid sample keeps the true hand
        // sizes.
        int[] targetSizes = new int[4];
        for (int n = 1; n < 4; n++) {
            int p = (player + n) % 4;
            targetSizes[p] = handSize(p);
        }
        Card[][][] dealt = new Card[4][4][13];
        int[][] dealtCounts = new int[4][4];
        // Passed cards go back to their recipient first, except those already played.
        for (int n = 0; n < 3; n++) {
            Card card;
            if (passTarget == -1)
                card = null;
            else
                card = passedCards[player][passTarget][n];
            if (card != null && !containsRank(playedCards[card.suit], playedCounts[card.suit], card))
                dealt[passTarget][card.suit][dealtCounts[passTarget][card.suit]++] = card;
        }
        // For each suit in that order: no possible holder skips the suit, one holder takes all its
        // unseen cards, and two or three holders share them at random while skipping full seats.
        for (int n = 0; n < 4; n++) {
            int suit = order[n];
            int first = (player + 1) % 4;
            int second = (player + 2) % 4;
            int third = (player + 3) % 4;
            int holders = (mayHoldSuit[first][suit] ? 1 : 0) + (mayHoldSuit[second][suit] ? 1 : 0) + (mayHoldSuit[third][suit] ? 1 : 0);
            if (holders == 0)
                continue;
            // first is renamed to the only seat that may hold the suit.
            if (holders == 1) {
                if (!mayHoldSuit[first][suit]) {
                    if (mayHoldSuit[second][suit])
                        first = second;
                    else
                        first = third;
                }
                for (int c = 0; c < unseenCounts[suit]; c++)
                    dealt[first][suit][dealtCounts[first][suit]++] = unseen[suit][c];
            } else if (holders == 2) {
                // first and second are renamed to the two seats that may hold the suit, keeping
                // seat order.
                if (!mayHoldSuit[first][suit]) {
                    first = second;
                    second = third;
                } else if (!mayHoldSuit[second][suit]) {
                    second = third;
                }
                // A full seat sends the card to the other; with neither full a coin flip decides.
                // Example: if first already holds its target of 4 cards, every remaining card of
                // this suit goes to second.
                for (int c = 0; c < unseenCounts[suit]; c++) {
                    if (countCards(dealtCounts, first) == targetSizes[first]) {
                        dealt[second][suit][dealtCounts[second][suit]++] = unseen[suit][c];
                    } else if (countCards(dealtCounts, second) == targetSizes[second]) {
                        dealt[first][suit][dealtCounts[first][suit]++] = unseen[suit][c];
                    } else {
                        int target;
                        if (random.nextInt(2) == 0)
                            target = first;
                        else
                            target = second;
                        dealt[target][suit][dealtCounts[target][suit]++] = unseen[suit][c];
                    }
                }
            } else {
                // With three holders a card goes to a seat drawn uniformly from those not yet
                // full; when two are full it goes to the remaining one.
                for (int c = 0; c < unseenCounts[suit]; c++) {
                    if (countCards(dealtCounts, first) == targetSizes[first]) {
                        if (countCards(dealtCounts, second) == targetSizes[second]) {
                            dealt[third][suit][dealtCounts[third][suit]++] = unseen[suit][c];
                        } else if (countCards(dealtCounts, third) == targetSizes[third]) {
                            dealt[second][suit][dealtCounts[second][suit]++] = unseen[suit][c];
                        } else {
                            int target;
                            if (random.nextInt(2) == 0)
                                target = second;
                            else
                                target = third;
                            dealt[target][suit][dealtCounts[target][suit]++] = unseen[suit][c];
                        }
                    } else if (countCards(dealtCounts, second) == targetSizes[second]) {
                        if (countCards(dealtCounts, first) == targetSizes[first]) {
                            dealt[third][suit][dealtCounts[third][suit]++] = unseen[suit][c];
                        } else if (countCards(dealtCounts, third) == targetSizes[third]) {
                            dealt[first][suit][dealtCounts[first][suit]++] = unseen[suit][c];
                        } else {
                            int target;
                            if (random.nextInt(2) == 0)
                                target = first;
                            else
                                target = third;
                            dealt[target][suit][dealtCounts[target][suit]++] = unseen[suit][c];
                        }
                    } else if (countCards(dealtCounts, third) == targetSizes[third]) {
                        if (countCards(dealtCounts, first) == targetSizes[first]) {
                            dealt[second][suit][dealtCounts[second][suit]++] = unseen[suit][c];
                        } else if (countCards(dealtCounts, second) == targetSizes[second]) {
                            dealt[first][suit][dealtCounts[first][suit]++] = unseen[suit][c];
                        } else {
                            int target;
                            if (random.nextInt(2) == 0)
                                target = first;
                            else
                                target = second;
                            dealt[target][suit][dealtCounts[target][suit]++] = unseen[suit][c];
                        }
                    } else {
                        int pick = random.nextInt(3);
                        int target;
                        if (pick == 0)
                            target = first;
                        else if (pick == 1)
                            target = second;
                        else
                            target = third;
                        dealt[target][suit][dealtCounts[target][suit]++] = unseen[suit][c];
                    }
                }
            }
        }
        // Each opponent's suit arrays are trimmed to the dealt counts and left in deal order; the
        // Node constructor sorts its copies.
        for (int n = 1; n < 4; n++) {
            int p = (player + n) % 4;
            Card[][] hand = new Card[4][];
            for (int s = 0; s < 4; s++) {
                hand[s] = new Card[dealtCounts[p][s]];
                for (int c = 0; c < dealtCounts[p][s]; c++)
                    hand[s][c] = dealt[p][s][c];
            }
            sampledHands[p] = hand;
            // sampledCounts takes every row of dealtCounts, then the player's zero row is replaced
            // by its real counts.
            for (int a = 0; a < 4; a++) {
                for (int b = 0; b < 4; b++)
                    sampledCounts[a][b] = dealtCounts[a][b];
            }
            for (int s = 0; s < 4; s++)
                sampledCounts[player][s] = handCounts[player][s];
        }
        // Retry when a sampled hand has the wrong size.
        for (int p = 0; p < 4; p++) {
            // A seat whose sampled count differs from its real hand size triggers a whole new
            // sample by recursion, which overwrites sampledHands and sampledCounts; the remaining
            // checks then read the new deal.
            if (countCards(sampledCounts, p) != handSize(p))
                sampleHands(player);
        }
    }

    // =========================================================================
    // Search node
    // =========================================================================

    // One game state in the move search tree.
    public static class Node {
        /**
         * Incremented by each Node constructed across all searches; nothing in this class resets
         * it.
         */
        public static int nodeCount;
        /**
         * One entry per legal move in the order expand generates; null until expand runs, and not
         * created by expand for a node whose player has no cards.
         */
        public Node[] children;
        public int player = -1;
        public Card[][][] cards = new Card[4][4][];
        public int[][] counts = new int[4][4];
        // Cards already played, per suit.
        public Card[][] playedCards = new Card[4][13];
        // Number of cards already played, per suit.
        public int[] playedCounts = new int[4];
        public Card[] trick = new Card[4];
        /**
         * Suit of the current trick's first card, or -1 when player is about to lead.
         */
        public int leadSuit = -1;
        /**
         * Cards already in the current trick, 0 to 3; 0 means a fresh trick is to be led.
         */
        public int trickIndex = 0;
        /**
         * Seat that led the current trick, or after a completed trick the winner who leads next.
         */
        public int starter = -1;
        public boolean heartsBroken = false;
        public int[] scores = new int[4];
        /**
         * player's card count when the node was built; expand starts its move count from it, and
         * 13 selects the first-card rules.
         */
        public int movesLeft;

        /**
         * Only cards and the played lists are copied here. counts, playedCounts, trick and scores are
         * kept by reference, and the root shares them with the live game. expandChild and the
         * playouts copy these arrays before playing into them.
         */
        public Node(Node parent, int player, Card[][][] cards, int[][] counts, Card[][] playedCards, int[] playedCounts, Card[] trick, int leadSuit, int trickIndex, int starter, boolean heartsBroken, int[] scores) {
            this.player = player;
            // copyCards sorts each suit, which restores rank order after expandChild's swap and
            // orders the unsorted hands from sampleHands.
            this.cards = copyCards(cards, counts);
            this.counts = counts;
            // Played lists are rebuilt at exact length with new Card objects and sorted, so the
            // node's lists are independent of the arrays passed in.
            Card[][] cardsPlayed = new Card[4][];
            for (int i = 0; i < 4; i++) {
                cardsPlayed[i] = new Card[playedCounts[i]];
                for (int j = 0; j < playedCounts[i]; j++)
                    cardsPlayed[i][j] = new Card(playedCards[i][j]);
                Arrays.sort(cardsPlayed[i], Card.BY_ORDER);
            }
            this.playedCards = cardsPlayed;
            this.playedCounts = playedCounts;
            this.trick = trick;
            this.leadSuit = leadSuit;
            this.trickIndex = trickIndex;
            this.starter = starter;
            this.heartsBroken = heartsBroken;
            this.scores = scores;
            this.movesLeft = totalCards(counts, player);
            nodeCount++;
        }

        // Returns true if the player looks able to shoot the moon.
        public static boolean canShootMoon(int player, Card[][][] hands, int[][] handCounts, Card[][] playedCards, int[] playedCounts, int[] roundScores) {
            // Points taken by any other seat rule the moon out at once. Three quick yes cases
            // follow: more than 23 points already, own points plus hearts held reaching 26, or 25
            // with a top heart above some opponent's lowest heart.
            for (int i = 0; i < 4; i++) {
                if (i != player && roundScores[i] != 0)
                    return false;
            }
            if (roundScores[player] > 23)
                return true;
            else if (roundScores[player] + handCounts[player][3] == 26)
                return true;
            else if (roundScores[player] + handCounts[player][3] == 25 && handCounts[player][3] != 0) {
                if (handCounts[(player + 1) % 4][3] != 0 && hands[player][3][handCounts[player][3] - 1].rank > hands[(player + 1) % 4][3][0].rank)
                    return true;
                if (handCounts[(player + 2) % 4][3] != 0 && hands[player][3][handCounts[player][3] - 1].rank > hands[(player + 2) % 4][3][0].rank)
                    return true;
                if (handCounts[(player + 3) % 4][3] != 0 && hands[player][3][handCounts[player][3] - 1].rank > hands[(player + 3) % 4][3][0].rank)
                    return true;
            }
            // Otherwise every suit held must be strong: the sum of held ranks is compared with
            // scoreOf, the best sum that many unplayed cards could reach. Clubs, diamonds and
            // spades need 88% for one card, 90% for two or three, 88% for four or more; hearts
            // need 99.9%, 92% and 88%. Example: clubs [5, A] with none played sum 19 against 27 ×
            // 0.9 = 24.3, so false.
            for (int i = 0; i < 3; i++) {
                if (handCounts[player][i] != 0) {
                    int topped = scoreOf(playedCards[i], playedCounts[i], handCounts[player][i]);
                    int playerTop = 0;
                    for (int j = 0; j < handCounts[player][i]; j++)
                        playerTop += hands[player][i][j].rank;
                    if (handCounts[player][i] == 1) {
                        if (playerTop < topped * 0.88)
                            return false;
                    } else if (handCounts[player][i] < 4) {
                        if (playerTop < topped * 0.9)
                            return false;
                    } else {
                        if (playerTop < topped * 0.88)
                            return false;
                    }

                }
            }
            if (handCounts[player][3] != 0) {
                int topped = scoreOf(playedCards[3], playedCounts[3], handCounts[player][3]);
                int playerTop = 0;
                for (int j = 0; j < handCounts[player][3]; j++)
                    playerTop += hands[player][3][j].rank;
                if (handCounts[player][3] == 1) {
                    if (playerTop < topped * 0.999)
                        return false;
                } else if (handCounts[player][3] < 4) {
                    if (playerTop < topped * 0.92)
                        return false;
                } else {
                    if (playerTop < topped * 0.88)
                        return false;
                }
            }
            return true;
        }

        // Returns the highest card the player may lead.
        public static Card highestLeadCard(Card[][] cards, int[] handCounts, boolean[] heartsBroken) {
            // heartsBroken is the playout's one-element flag. When hearts may be led the top card
            // of every suit competes, otherwise only clubs, diamonds and spades; ties keep the
            // earlier suit, and null means no eligible card.
            Card highest = null;
            if (heartsBroken[0] || (!(handCounts[0] != 0 || handCounts[1] != 0 || handCounts[2] != 0))) {
                for (int i = 0; i < 4; i++) {
                    if (highest == null) {
                        if (handCounts[i] != 0)
                            highest = cards[i][handCounts[i] - 1];
                    } else if (handCounts[i] != 0 && cards[i][handCounts[i] - 1].rank > highest.rank)
                        highest = cards[i][handCounts[i] - 1];
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    if (highest == null) {
                        if (handCounts[i] != 0)
                            highest = cards[i][handCounts[i] - 1];
                    } else if (handCounts[i] != 0 && cards[i][handCounts[i] - 1].rank > highest.rank)
                        highest = cards[i][handCounts[i] - 1];
                }
            }
            return highest;
        }

        // Sums the ranks of the highest unplayed cards in a suit, one per card held.
        public static int scoreOf(Card[] played, int playedCount, int heldCount) {
            // played is sorted ascending, so its tail holds the highest played ranks. Starting at
            // the ace, ranks already played are skipped from the top and the next heldCount ranks
            // are summed. Example: 10 and ace played, two held: 13 + 12 = 25.
            int toppedScore = 0, topRank = 14;
            for (int i = heldCount; i > 0; i--) {
                if (playedCount != 0)
                    while (played[playedCount - 1].rank >= topRank) {
                        topRank--;
                        playedCount--;
                        if (playedCount == 0)
                            break;
                    }
                toppedScore += topRank;
                topRank--;
            }
            return toppedScore;
        }

        // Finds the card removed from the hands between two states.
        public static Card findChangedCard(int[][] childCounts, Card[][][] childCards, int[][] parentCounts, Card[][][] parentCards) {
            // The first seat and suit whose counts differ hold the removed card. Both arrays are
            // sorted, so the first position where they disagree is the removed card's position;
            // with no disagreement it was the parent's last card. Example: parent [3, 7, K], child
            // [3, K]: position 1 differs, giving 7. Null means no count changed.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    if (childCounts[i][j] != parentCounts[i][j]) {
                        for (int k = 0; k < parentCounts[i][j] - 1; k++) {
                            if (!childCards[i][j][k].matches(parentCards[i][j][k]))
                                return parentCards[i][j][k];
                        }
                        return parentCards[i][j][parentCounts[i][j] - 1];
                    }
                }
            }
            return null;
        }

        // Returns the number of cards in a player's hand.
        public static int totalCards(int[][] handCounts, int player) {
            int total = 0;
            for (int i = 0; i < 4; i++)
                total += handCounts[player][i];
            return total;
        }

        // Plays the card at the given position and records it as played.
        public static void playAt(int player, int suit, int index, Card[][][] cards, int[][] counts, Card[] trick, Card[][] playedCards, int[] playedCounts, boolean[] heartsBroken) {
            // Same bookkeeping as the outer playCard on the arrays passed in: record and sort the
            // played list, place the card in the trick, swap it out, re-sort the rest, and set
            // heartsBroken[0] for a heart. Turns and trick winners are left to the caller.
            playedCards[suit][playedCounts[suit]++] = cards[player][suit][index];
            Arrays.sort(playedCards[suit], 0, playedCounts[suit], Card.BY_ORDER);
            trick[player] = cards[player][suit][index];
            swap(cards[player][suit], index, --counts[player][suit]);
            Arrays.sort(cards[player][suit], 0, counts[player][suit], Card.BY_ORDER);
            if (suit == 3)
                heartsBroken[0] = true;
        }

        // Plays the given card from the player's hand.
        public static void playCard(int player, Card move, Card[][][] cards, int[][] counts, Card[] trick, Card[][] playedCards, int[] playedCounts, boolean[] heartsBroken) {
            // Locates move by rank within its suit, defaulting to position 0; the search starts at
            // 1 since 0 is already the default.
            int index = 0;
            for (int i = 1; i < counts[player][move.suit]; i++) {
                if (cards[player][move.suit][i].rank == move.rank) {
                    index = i;
                    break;
                }
            }
            playAt(player, move.suit, index, cards, counts, trick, playedCards, playedCounts, heartsBroken);
        }

        // Chooses and plays a move for a player during a playout; suit is the lead suit or -1.
        public static void playSimulatedMove(int player, int suit, Card[][][] cards, int[][] counts, Card[][] playedCards, int[] playedCounts, int[] scores, Card[] trick, int trickIndex, boolean[] heartsBroken) {
            // Used for every seat during playouts, with the sampled hands in full view: first-card
            // rules, then a moon policy while canShootMoon holds, else a point-avoiding policy.
            // suit is the lead suit or -1 when leading, and trickIndex counts the cards already in
            // the trick.
            int size = totalCards(counts, player);
            int p1 = (player + 1) % 4;
            int p2 = (player + 2) % 4;
            int p3 = (player + 3) % 4;
            if (size == 13) {
                if (counts[player][3] == 13 || counts[player][3] == 12 && counts[player][2] == 1 && cards[player][2][0].rank == 12) {
                    if (counts[player][2] != 0)
                        playAt(player, 2, 0, cards, counts, trick, playedCards, playedCounts, heartsBroken);
                    else
                        playAt(player, 3, 12, cards, counts, trick, playedCards, playedCounts, heartsBroken);
                } else if (canShootMoon(player, cards, counts, playedCards, playedCounts, scores)) {
                    Card[][] hand = cards[player];
                    int[] handCount = counts[player];
                    Card move;
                    if (handCount[0] != 0) {
                        move = hand[0][0];
                    } else {
                        move = null;
                        for (int s = 1; s < 3; s++) {
                            if (handCount[s] != 0) {
                                Card option;
                                if (s == 1)
                                    option = hand[s][0];
                                else if (hand[s][0].rank == 12)
                                    option = handCount[s] > 1 ? hand[s][1] : null;
                                else
                                    option = hand[s][0];
                                if (option != null && (move == null || option.rank < move.rank))
                                    move = option;
                            }
                        }
                    }
                    playCard(player, move, cards, counts, trick, playedCards, playedCounts, heartsBroken);
                } else {
                    Card[][] hand = cards[player];
                    int[] handCount = counts[player];
                    Card move = null;
                    if (handCount[0] != 0) {
                        move = hand[0][handCount[0] - 1];
                    } else {
                        if (handCount[2] != 0) {
                            Card queen = null;
                            for (int n = handCount[2] - 1; n >= 0; n--) {
                                if (hand[2][n].rank == 12)
                                    queen = hand[2][n];
                            }
                            if (queen == null && hand[2][handCount[2] - 1].rank > 12)
                                move = hand[2][handCount[2] - 1];
                        }
                        if (move == null)
                            move = handCount[1] != 0 ? hand[1][handCount[1] - 1]
                                    : hand[2][handCount[2] - 1].rank != 12 ? hand[2][handCount[2] - 1] : hand[2][handCount[2] - 2];
                    }
                    playCard(player, move, cards, counts, trick, playedCards, playedCounts, heartsBroken);
                }
            } else if (canShootMoon(player, cards, counts, playedCards, playedCounts, scores)) {
                // Trying to take every point.
                Card move;
                if (suit == -1) {
                    int taken = scores[player] + counts[player][3];
                    if (heartsBroken[0] || counts[player][0] == 0 && counts[player][1] == 0 && counts[player][2] == 0) {
                        boolean leadHeart = true;
                        if (taken != 26) {
                            if (taken != 24 && taken != 25 || counts[player][3] == 0) {
                                leadHeart = false;
                            } else {
                                int topHeart = cards[player][3][counts[player][3] - 1].rank;
                                int highest = 14;
                                if (playedCounts[3] != 0)
                                    for (int n = playedCounts[3] - 1; n >= 0 && highest == playedCards[3][n].rank; n--)
                                        highest--;
                                if (topHeart != highest)
                                    leadHeart = false;
                            }
                        }
                        if (!leadHeart)
                            move = highestLeadCard(cards[player], counts[player], heartsBroken);
                        else if (counts[player][3] > 0)
                            move = cards[player][3][counts[player][3] - 1];
                        else
                            move = highestLeadCard(cards[player], counts[player], heartsBroken);
                    } else {
                        move = highestLeadCard(cards[player], counts[player], heartsBroken);
                    }
                } else if (counts[player][suit] != 0) {
                    if (trickIndex < 3) {
                        move = cards[player][suit][counts[player][suit] - 1];
                        boolean beaten = false;
                        int offset = 0;
                        for (int n = 0; n < trickIndex; n++) {
                            offset--;
                            int p = (player + offset + 4) % 4;
                            if (trick[p].suit == suit && trick[p].rank > move.rank) {
                                beaten = true;
                                break;
                            }
                        }
                        if (beaten)
                            move = cards[player][suit][0];
                    } else {
                        move = null;
                        for (int n = 0; n < counts[player][suit]; n++) {
                            int rank = cards[player][suit][n].rank;
                            if ((trick[p1].suit != suit || trick[p1].rank <= rank)
                                    && (trick[p2].suit != suit || trick[p2].rank <= rank)
                                    && (trick[p3].suit != suit || trick[p3].rank <= rank)) {
                                move = cards[player][suit][n];
                                break;
                            }
                        }
                        if (move == null)
                            move = cards[player][suit][0];
                    }
                } else {
                    move = null;
                    for (int s = 0; s < 3; s++) {
                        if (move == null) {
                            if (counts[player][s] != 0 && cards[player][s][0].points == 0)
                                move = cards[player][s][0];
                        } else if (counts[player][s] != 0 && cards[player][s][0].points == 0 && cards[player][s][0].rank < move.rank)
                            move = cards[player][s][0];
                    }
                    if (move == null) {
                        if (counts[player][2] != 0 && cards[player][2][0].rank == 12)
                            move = cards[player][2][0];
                        else if (counts[player][3] != 0)
                            move = cards[player][3][counts[player][3] - 1];
                    }
                }
                playCard(player, move, cards, counts, trick, playedCards, playedCounts, heartsBroken);
            } else {
                // Avoiding points.
                Card move;
                pick:
                {
                    if (suit == -1) {
                        boolean queenPlayed = false;
                        if (playedCounts[2] != 0) {
                            for (int n = playedCounts[2] - 1; n >= 0; n--) {
                                if (playedCards[2][n].rank == 12) {
                                    queenPlayed = true;
                                    break;
                                }
                            }
                        }
                        if (!queenPlayed && counts[player][2] != 0) {
                            int holder = -1;
                            int holderIndex = -1;
                            for (int p = 0; p < 4; p++) {
                                for (int n = 0; n < counts[p][2]; n++) {
                                    if (cards[p][2][n].rank == 12) {
                                        holder = p;
                                        holderIndex = n;
                                        break;
                                    }
                                }
                                if (holder != -1)
                                    break;
                            }
                            if (holder == player) {
                                if (counts[p1][2] != 0 && cards[p1][2][0].rank > 12) {
                                    move = cards[player][2][holderIndex];
                                    break pick;
                                }
                                if (counts[p2][2] != 0 && cards[p2][2][0].rank > 12) {
                                    move = cards[player][2][holderIndex];
                                    break pick;
                                }
                                if (counts[p3][2] != 0 && cards[p3][2][0].rank > 12) {
                                    move = cards[player][2][holderIndex];
                                    break pick;
                                }
                                for (int s = 0; s < 2; s++) {
                                    if (counts[player][s] != 0 && (counts[p1][s] != 0 && cards[p1][s][0].rank > cards[player][s][0].rank
                                            || counts[p2][s] != 0 && cards[p2][s][0].rank > cards[player][s][0].rank
                                            || counts[p3][s] != 0 && cards[p3][s][0].rank > cards[player][s][0].rank)) {
                                        move = cards[player][s][0];
                                        break pick;
                                    }
                                }
                                if ((heartsBroken[0] || counts[player][0] == 0 && counts[player][1] == 0 && counts[player][2] == 0) && counts[player][3] != 0
                                        && (counts[p1][3] != 0 && cards[p1][3][0].rank > cards[player][3][0].rank
                                        || counts[p2][3] != 0 && cards[p2][3][0].rank > cards[player][3][0].rank
                                        || counts[p3][3] != 0 && cards[p3][3][0].rank > cards[player][3][0].rank)) {
                                    move = cards[player][3][0];
                                    break pick;
                                }
                                if (counts[player][2] > counts[p1][2] && counts[player][2] > counts[p2][2] && counts[player][2] > counts[p3][2]
                                        && cards[player][2][0].rank != 12) {
                                    move = cards[player][2][0];
                                    break pick;
                                }
                                if (counts[player][0] != 0) {
                                    move = cards[player][0][0];
                                    break pick;
                                }
                                if (counts[player][1] != 0) {
                                    move = cards[player][1][0];
                                    break pick;
                                }
                                if (counts[player][3] != 0 && (heartsBroken[0] || counts[player][0] == 0 && counts[player][1] == 0 && counts[player][2] == 0)) {
                                    move = cards[player][3][0];
                                    break pick;
                                }
                            } else {
                                // Lead low spades to force out the queen.
                                if (cards[player][2][counts[player][2] - 1].rank < 12) {
                                    move = cards[player][2][0];
                                    break pick;
                                }
                                int lowSpades = 0;
                                for (int n = 0; n < counts[player][2] - 1; n++) {
                                    if (cards[player][2][n].rank < 12)
                                        lowSpades++;
                                }
                                if (lowSpades >= counts[holder][2]) {
                                    move = cards[player][2][0];
                                    break pick;
                                }
                            }
                        }
                        for (int s = 0; s < 3; s++) {
                            if (counts[player][s] != 0 && (counts[p1][s] != 0 && cards[p1][s][0].rank > cards[player][s][0].rank
                                    || counts[p2][s] != 0 && cards[p2][s][0].rank > cards[player][s][0].rank
                                    || counts[p3][s] != 0 && cards[p3][s][0].rank > cards[player][s][0].rank)) {
                                move = cards[player][s][0];
                                break pick;
                            }
                        }
                        if ((heartsBroken[0] || counts[player][0] == 0 && counts[player][1] == 0 && counts[player][2] == 0) && counts[player][3] != 0) {
                            if (counts[p1][3] != 0 && cards[p1][3][0].rank > cards[player][3][0].rank) {
                                move = cards[player][3][0];
                                break pick;
                            }
                            if (counts[p2][3] != 0 && cards[p2][3][0].rank > cards[player][3][0].rank) {
                                move = cards[player][3][0];
                                break pick;
                            }
                            if (counts[p3][3] != 0 && cards[p3][3][0].rank > cards[player][3][0].rank) {
                                move = cards[player][3][0];
                                break pick;
                            }
                        }
                        if (counts[player][0] != 0)
                            move = cards[player][0][0];
                        else if (counts[player][1] != 0)
                            move = cards[player][1][0];
                        else if (counts[player][2] != 0 && (cards[player][2][0].rank < 12 || queenPlayed))
                            move = cards[player][2][0];
                        else if (counts[player][3] != 0 && (heartsBroken[0] || counts[player][0] == 0 && counts[player][1] == 0 && counts[player][2] == 0))
                            move = cards[player][3][0];
                        else if (counts[player][2] == 1)
                            move = cards[player][2][0];
                        else if (cards[player][2][0].rank == 12)
                            move = cards[player][2][1];
                        else
                            move = cards[player][2][0];
                    } else if (counts[player][suit] != 0) {
                        if (counts[player][suit] == 1) {
                            move = cards[player][suit][0];
                        } else if (trickIndex < 3) {
                            // Highest card that still loses to a card in the trick.
                            move = cards[player][suit][0];
                            for (int n = 1; n < counts[player][suit]; n++) {
                                boolean beaten = false;
                                int offset = 0;
                                for (int t = 0; t < trickIndex; t++) {
                                    offset--;
                                    int p = (player + offset + 4) % 4;
                                    if (trick[p].suit == suit && cards[player][suit][n].rank < trick[p].rank) {
                                        beaten = true;
                                        break;
                                    }
                                }
                                if (!beaten)
                                    break;
                                move = cards[player][suit][n];
                            }
                            if (move.points == 13) {
                                boolean beaten = false;
                                int offset = 0;
                                for (int t = 0; t < trickIndex; t++) {
                                    offset--;
                                    int p = (player + offset + 4) % 4;
                                    if (trick[p].suit == suit && move.rank < trick[p].rank) {
                                        beaten = true;
                                        break;
                                    }
                                }
                                if (!beaten)
                                    move = cards[player][2][1];
                            }
                        } else {
                            int points = 0;
                            for (int n = 0; n < 3; n++)
                                points += trick[(player + n + 1) % 4].points;
                            // A diamond or spade trick with no points is taken with the highest
                            // card other than a winning queen.
                            if (suit != 1 && suit != 2 || points != 0) {
                                if (suit != 3 || points >= 13 || cards[player][3][counts[player][3] - 1].rank <= 12) {
                                    move = null;
                                    for (int n = 0; n < counts[player][suit]; n++) {
                                        boolean beaten = false;
                                        for (int t = 0; t < 3; t++) {
                                            int p = (player + t + 1) % 4;
                                            if (trick[p].suit == suit && cards[player][suit][n].rank < trick[p].rank) {
                                                beaten = true;
                                                break;
                                            }
                                        }
                                        if (!beaten)
                                            break;
                                        move = cards[player][suit][n];
                                    }
                                    if (move == null)
                                        move = cards[player][suit][counts[player][suit] - 1];
                                    if (move.points == 13) {
                                        boolean beaten = false;
                                        int offset = 0;
                                        for (int t = 0; t < trickIndex; t++) {
                                            offset--;
                                            int p = (player + offset + 4) % 4;
                                            if (trick[p].suit == suit && move.rank < trick[p].rank) {
                                                beaten = true;
                                                break;
                                            }
                                        }
                                        if (!beaten && counts[player][2] != 1)
                                            move = cards[player][2][1];
                                    }
                                } else {
                                    move = cards[player][3][counts[player][3] - 1];
                                }
                            } else {
                                move = cards[player][suit][counts[player][suit] - 1];
                                // A top queen that no higher spade in the trick beats would take 13
                                // points, so the spade below it goes.
                                if (move.points == 13 && (trick[p1].suit != suit || trick[p1].rank < 12)
                                        && (trick[p2].suit != suit || trick[p2].rank < 12)
                                        && (trick[p3].suit != suit || trick[p3].rank < 12))
                                    move = cards[player][suit][counts[player][suit] - 2];
                            }
                        }
                    } else {
                        // Cannot follow: discard the queen, a high spade, a heart, or the highest card.
                        Card queen = null;
                        boolean queenPlayed = false;
                        if (counts[player][2] != 0) {
                            for (int n = 0; n < counts[player][2]; n++) {
                                if (cards[player][2][n].rank == 12) {
                                    queen = cards[player][2][n];
                                    break;
                                }
                            }
                            if (queen == null) {
                                for (int n = playedCounts[2] - 1; n >= 0; n--) {
                                    if (playedCards[2][n].rank == 12) {
                                        queenPlayed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        move = queen;
                        if (move == null) {
                            if (!queenPlayed && counts[player][2] != 0 && cards[player][2][counts[player][2] - 1].rank > 12) {
                                move = cards[player][2][counts[player][2] - 1];
                            } else if (counts[player][3] != 0) {
                                move = cards[player][3][counts[player][3] - 1];
                            } else {
                                for (int s = 0; s < 3; s++) {
                                    if (move == null) {
                                        if (counts[player][s] != 0)
                                            move = cards[player][s][counts[player][s] - 1];
                                    } else if (counts[player][s] != 0 && cards[player][s][counts[player][s] - 1].rank > move.rank)
                                        move = cards[player][s][counts[player][s] - 1];
                                }
                            }
                        }
                    }
                }
                playCard(player, move, cards, counts, trick, playedCards, playedCounts, heartsBroken);
            }
        }

        // Returns sorted deep copies of the hands.
        public static Card[][][] copyCards(Card[][][] cards, int[][] counts) {
            Card[][][] copy = new Card[4][4][];
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    copy[i][j] = new Card[counts[i][j]];
                    for (int k = 0; k < counts[i][j]; k++)
                        copy[i][j][k] = new Card(cards[i][j][k]);
                    Arrays.sort(copy[i][j], Card.BY_ORDER);
                }
            }
            return copy;
        }

        // Returns true if this node's player holds all hearts, or all but one with the queen of spades.
        public boolean holdsAllPenalties() {
            return counts[player][3] == 13 || counts[player][3] == 12 && counts[player][2] == 1 && cards[player][2][0].rank == 12;
        }

        // Creates the child reached by playing the given card.
        public void expandChild(int position, int suit, int index) {
            Card[][][] cards = new Card[4][4][];
            int[][] counts = new int[4][4];
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    cards[i][j] = new Card[this.counts[i][j]];
                    counts[i][j] = this.counts[i][j];
                    for (int k = 0; k < counts[i][j]; k++)
                        cards[i][j][k] = this.cards[i][j][k];
                }
            }

            Card[][] childPlayedCards = new Card[4][13];
            int[] childPlayedCounts = new int[4];
            for (int i = 0; i < 4; i++) {
                childPlayedCounts[i] = playedCounts[i];
                for (int j = 0; j < childPlayedCounts[i]; j++)
                    childPlayedCards[i][j] = playedCards[i][j];
            }

            Card[] childTrick = new Card[4];
            for (int i = 0; i < 4; i++)
                childTrick[i] = trick[i];
            // childTrickIndex of 0 means this card completes the trick.
            int childTrickIndex = (trickIndex + 1) % 4;
            int next = this.starter;
            boolean childHeartsBroken = heartsBroken;

            if (suit == 3)
                childHeartsBroken = true;

            int[] childScores = new int[4];
            for (int i = 0; i < 4; i++)
                childScores[i] = scores[i];

            // Play the card.
            childPlayedCards[suit][childPlayedCounts[suit]++] = this.cards[player][suit][index];
            childTrick[player] = this.cards[player][suit][index];
            swap(cards[player][suit], index, --counts[player][suit]);

            int childStarter = player;
            int childLeadSuit = -1;
            if (leadSuit == -1) {
                next = (player + 1) % 4;
                childLeadSuit = suit;
            } else if (childTrickIndex == 0) {
                for (int i = 0; i < 4; i++) {
                    if (childTrick[i].suit == childTrick[next].suit && childTrick[i].rank > childTrick[next].rank)
                        next = i;
                }
                for (int i = 0; i < 4; i++)
                    childScores[next] += childTrick[i].points;
                childStarter = next;
            } else {
                next = (player + 1) % 4;
                childStarter = this.starter;
                childLeadSuit = leadSuit;
            }

            children[position] = new Node(this, next, cards, counts, childPlayedCards, childPlayedCounts, childTrick, childLeadSuit, childTrickIndex, childStarter, childHeartsBroken, childScores);
        }

        // Generates one child for every legal move.
        public void expand() {
            int moves = movesLeft;
            if (moves == 0)
                return;
            if (trickIndex == 0 && moves != 13) {
                if (!heartsBroken && moves != counts[player][3])
                    moves -= counts[player][3];
            } else if (moves == 13) {
                if (holdsAllPenalties()) {
                    moves = 13;
                } else if (counts[player][0] == 0) {
                    moves = counts[player][1];
                    for (int i = 0; i < counts[player][2]; i++)
                        if (cards[player][2][i].rank != 12)
                            moves++;
                } else {
                    moves = counts[player][0];
                }
            } else if (counts[player][leadSuit] != 0)
                moves = counts[player][leadSuit];

            children = new Node[moves];
            if (leadSuit != -1 && counts[player][leadSuit] != 0) {
                for (int i = 0; i < children.length; i++) {
                    expandChild(i, leadSuit, i);
                }
            } else {
                int i = 0, j = 0, queenSkipped = 0;
                while (i < children.length) {
                    if (j < counts[player][0]) {
                        expandChild(i++, 0, j);
                    } else if (j < counts[player][0] + counts[player][1]) {
                        expandChild(i++, 1, j - counts[player][0]);
                    } else if (j + queenSkipped < counts[player][0] + counts[player][1] + counts[player][2]) {
                        int k = j + queenSkipped - counts[player][0] - counts[player][1];
                        // The queen of spades may not be played on the first trick.
                        if (movesLeft == 13 && !holdsAllPenalties() && cards[player][2][k].rank == 12) {
                            j--;
                            queenSkipped = 1;
                        } else {
                            expandChild(i++, 2, k);
                        }
                    } else {
                        expandChild(i++, 3, j - counts[player][0] - counts[player][1] - counts[player][2]);
                    }
                    j++;
                }
            }
        }

    }

    // =========================================================================
    // Constructor
    // =========================================================================

    public HeartsGame() {
        deck[0] = new Card(0, 2);
        deck[1] = new Card(0, 3);
        deck[2] = new Card(0, 4);
        deck[3] = new Card(0, 5);
        deck[4] = new Card(0, 6);
        deck[5] = new Card(0, 7);
        deck[6] = new Card(0, 8);
        deck[7] = new Card(0, 9);
        deck[8] = new Card(0, 10);
        deck[9] = new Card(0, 11);
        deck[10] = new Card(0, 12);
        deck[11] = new Card(0, 13);
        deck[12] = new Card(0, 14);
        deck[13] = new Card(1, 2);
        deck[14] = new Card(1, 3);
        deck[15] = new Card(1, 4);
        deck[16] = new Card(1, 5);
        deck[17] = new Card(1, 6);
        deck[18] = new Card(1, 7);
        deck[19] = new Card(1, 8);
        deck[20] = new Card(1, 9);
        deck[21] = new Card(1, 10);
        deck[22] = new Card(1, 11);
        deck[23] = new Card(1, 12);
        deck[24] = new Card(1, 13);
        deck[25] = new Card(1, 14);
        deck[26] = new Card(2, 2);
        deck[27] = new Card(2, 3);
        deck[28] = new Card(2, 4);
        deck[29] = new Card(2, 5);
        deck[30] = new Card(2, 6);
        deck[31] = new Card(2, 7);
        deck[32] = new Card(2, 8);
        deck[33] = new Card(2, 9);
        deck[34] = new Card(2, 10);
        deck[35] = new Card(2, 11);
        deck[36] = new Card(2, 12);
        deck[37] = new Card(2, 13);
        deck[38] = new Card(2, 14);
        deck[39] = new Card(3, 2);
        deck[40] = new Card(3, 3);
        deck[41] = new Card(3, 4);
        deck[42] = new Card(3, 5);
        deck[43] = new Card(3, 6);
        deck[44] = new Card(3, 7);
        deck[45] = new Card(3, 8);
        deck[46] = new Card(3, 9);
        deck[47] = new Card(3, 10);
        deck[48] = new Card(3, 11);
        deck[49] = new Card(3, 12);
        deck[50] = new Card(3, 13);
        deck[51] = new Card(3, 14);
        newGame();
        shuffle(deck, 10, 0, 51);
        dealHands();
    }
}
