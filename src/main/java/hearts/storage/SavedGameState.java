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
	public SavedGameState(int gamePhase, Card[][][] hands, int[][] handCounts, int[] totalScores) {
		phase = gamePhase;
		// Convert the card objects to integer form.
		layout = HeartsGame.encodeHands(hands);
		// Copies values, so later changes to the caller's arrays do not change the saved state.
		// handCounts must be at least 4x4 and totalScores at least 4 long.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				scores[i][j] = handCounts[i][j];
			}
		}
		for (int i = 0; i < 4; i++) {
			points[i] = totalScores[i];
		}
	}
	
}
