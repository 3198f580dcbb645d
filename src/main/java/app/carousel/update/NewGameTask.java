package app.carousel.update;

import cards.hearts.ai.HeartsGame;

/**
 * Starts a new game after the user chooses to play again.
 */
public class NewGameTask implements Runnable
{
	public final GameController controller;

	public NewGameTask( GameController controller )
	{
		this.controller = controller;
	}

	public void run()
	{
		// The engine is reset before the view, so loadGameState reads a fresh round.
		HeartsGame.newGame();
		controller.view.resetGame();
		controller.autoFinish = false;
		controller.passDirection = 0;
		controller.view.loadGameState();
	}
}
