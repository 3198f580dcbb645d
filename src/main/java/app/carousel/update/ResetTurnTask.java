/*
 * Undoes the last saved move through the game database and resets the touch handler's phase and
 * flags so input starts over. It then queues a non-restart view refresh, which resumes play or
 * enables input.
 */
package app.carousel.update;

/**
 * Undoes the last recorded move and refreshes the view.
 */
public class ResetTurnTask implements Runnable
{
	public final GameController controller;

	public ResetTurnTask( GameController controller )
	{
		this.controller = controller;
	}

	public void run()
	{
		controller.gameDatabase.undoLastMove( controller, this.controller.view );
		final GameView view = this.controller.view;
		view.touchHandler.phase = 0;
		view.touchHandler.confirmMode = false;
		view.touchHandler.awaitingCollect = false;
		view.touchHandler.passReady = false;
		view.touchHandler.showingReceived = false;
		view.glView.queueEvent( new ViewRefreshTask( view, false ) );
	}
}
