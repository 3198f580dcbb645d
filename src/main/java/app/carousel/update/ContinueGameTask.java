package app.carousel.update;

import cards.hearts.ai.HeartsGame;

/**
 * Continues play: enables input while waiting, otherwise schedules the next move.
 */
public class ContinueGameTask implements Runnable
{
	public final GameController controller;

	public ContinueGameTask( GameController controller )
	{
		this.controller = controller;
	}

	public void run()
	{
		// State 0 enables input instead of moving. Otherwise scheduleAutoMove runs while seat 0 has
		// played no card yet.
		if( controller.view.touchHandler.mode == 0 )
		{
			controller.view.setInputEnabled( true );
			return;
		}
		if( HeartsGame.playedCounts[0] == 0 )
		{
			controller.scheduleAutoMove( false );
		}
		else
		{
			controller.scheduleTurn( false );
		}
	}
}
