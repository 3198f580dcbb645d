package hearts.storage;

import java.io.Serializable;

import cards.hearts.ai.HeartsGame;
import cards.hearts.ai.HeartsGame.Card;

public class SavedGameState implements Serializable {
	
	public int phase;
	public int[][][] layout;
	public int[][] scores = new int[4][4];
	public int[] points = new int[4];

	// Initialize a game state object with the specified parameters.
	public SavedGameState(int gamePhase, Card[][][] cards, int[][] hands, int[] totals) {
		phase = gamePhase;
		// Convert the card objects to integer form.
		layout = HeartsGame.encodeHands(cards);
		// Copies values, so later changes to the caller's arrays do not change the saved state.
		// hands must be at least 4x4 and totals at least 4 long.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				scores[i][j] = hands[i][j];
			}
		}
		for (int i = 0; i < 4; i++) {
			points[i] = totals[i];
		}
	}
	
}
