/*
 * Runs once a round has ended. If the game is over, it clears the saved game, records the local
 * player's result, orders the leaders' names and posts the results dialog through the view's main
 * handler. Otherwise it starts a new round and advances the pass direction.
 */
package app.carousel.update;

import cards.hearts.ai.HeartsGame;

/**
 * Handles end-of-hand transitions and game completion checks.
 */
public class TurnAdvanceTask implements Runnable
{
	public final GameController controller;

	public TurnAdvanceTask( GameController controller )
	{
		this.controller = controller;
	}

	public void run()
	{
		if( HeartsGame.isGameOver() )
		{
			final GameView view = controller.view;
			controller.gameDatabase.reset();
			int outcome = HeartsGame.leadStatus( view.localPlayer );
			int[] stats = controller.statistics.recordResult( controller.level, outcome );
			int totalGames = stats[0];
			int totalWins = stats[1];
			// The win rate is rounded to the nearest percent: 3 wins in 7 games gives 42.86, shown
			// as 43.
			int winPercentage = Math.round( totalWins * 100.0f / totalGames );

			int[] winners = HeartsGame.leadingPlayers();
			String[] names = new String[winners.length];
			boolean humanWon = false;
			for( int i = 0; i < winners.length; i++ )
			{
				if( winners[i] == view.localPlayer )
				{
					humanWon = true;
					break;
				}
			}

			// When the local player shares the lead, their name goes first and the other leaders
			// follow in their original order.
			if( humanWon )
			{
				names[0] = controller.playerNames[view.localPlayer];
				int next = 1;
				for( int i = 0; i < winners.length; i++ )
				{
					if( winners[i] != view.localPlayer )
					{
						names[next++] = controller.playerNames[winners[i]];
					}
				}
			}
			else
			{
				for( int i = 0; i < names.length; i++ )
				{
					names[i] = controller.playerNames[winners[i]];
				}
			}

			view.mainHandler.post( new WinMessageDialog( view, names, outcome, totalWins, totalGames, winPercentage ) );
			return;
		}

		// While the game is not over, the pass direction rotates through 0..3, so 3 wraps back
		// to 0.
		controller.autoFinish = false;
		HeartsGame.newRound();
		controller.passDirection = ( controller.passDirection + 1 ) % 4;
		controller.view.loadGameState();
	}
}
