package app.carousel.update;

import cards.hearts.ai.HeartsGame;

/**
 * Plays the card chosen by the local player.
 */
public class StrategyMoveTask implements Runnable
{
	public final GameController controller;
	public final HeartsRenderer.Card result;

	public StrategyMoveTask( GameController controller, HeartsRenderer.Card result )
	{
		this.controller = controller;
		this.result = result;
	}

	public void run()
	{
		// Ignored while a dialog is open.
		if( controller.view.dialogOpen )
		{
			return;
		}
		// The card is played in the engine and recorded as seat 0, move type 2, before the move
		// animation is queued.
		HeartsGame.play( result.card );
		controller.recordMove( false, 0, 2, HeartsGame.encodeCard( result.card ) );
		final GameView view = controller.view;
		view.glView.queueEvent( new ItemMoveTask( view, result ) );
	}
}
