/*
 * Applies the local player's chosen card to the game, saves it as a type 2 move for seat 0, then
 * queues its animation on the GL view. An open dialog cancels the move.
 */
package app.carousel.update;

import cards.hearts.ai.HeartsGame;

/**
 * Plays the card chosen by the local player.
 */
public class PlayerMoveTask implements Runnable
{
	public final GameController controller;
	public final HeartsRenderer.Card card;

	public PlayerMoveTask( GameController controller, HeartsRenderer.Card card )
	{
		this.controller = controller;
		this.card = card;
	}

	public void run()
	{
		if( controller.view.dialogOpen )
		{
			return;
		}
		HeartsGame.play( card.card );
		controller.recordMove( false, 0, 2, HeartsGame.encodeCard( card.card ) );
		final GameView view = controller.view;
		view.glView.queueEvent( new ItemMoveTask( view, card ) );
	}
}
