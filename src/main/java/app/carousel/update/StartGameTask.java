/*
 * When resign is set, the saved game is discarded, a result of -1 is recorded for the level and a
 * fresh game is dealt. Then a saved game, if one exists, is restored and refreshed with restart
 * set, which posts the unfinished-game dialog. Otherwise a new round starts with pass direction 0.
 */
package app.carousel.update;

import cards.hearts.ai.HeartsGame;

/**
 * Starts play: optionally abandons the current game, then restores a saved game or begins a new one.
 */
public class StartGameTask implements Runnable
{
	public final GameController controller;
	public final boolean resign;

	public StartGameTask( GameController controller, boolean resign )
	{
		this.controller = controller;
		this.resign = resign;
	}

	public void run()
	{
		if( resign )
		{
			controller.gameDatabase.reset();
			controller.statistics.recordResult( controller.level, -1 );
			HeartsGame.newGame();
			controller.view.resetGame();
		}

		if( controller.gameDatabase.hasSavedGame() )
		{
			final GameView view = controller.view;
			// dialogOpen is raised before the restore, so move, pass and scheduled-turn tasks
			// return early while the restored game is shown.
			view.dialogOpen = true;
			controller.gameDatabase.restoreGame( controller, view );
			view.touchHandler.phase = 0;
			view.touchHandler.confirmMode = false;
			view.touchHandler.awaitingCollect = false;
			view.touchHandler.passReady = false;
			view.touchHandler.showingReceived = false;
			view.glView.queueEvent( new ViewRefreshTask( view, true ) );
		}
		else
		{
			controller.autoFinish = false;
			controller.passDirection = 0;
			controller.view.loadGameState();
		}
	}
}
