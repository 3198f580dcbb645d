package app.game.algorithm;

/**
 * Runs on the GL thread. After 800 ms, an idle table counts toward a disconnect; a busy table
 * restarts the wait.
 */
public class ReconnectCheck implements Runnable
{
	public final GameScreen controller;
	public final int seat;
	public final boolean allowSubstitute;
	public ReconnectCheck(GameScreen controller, int seat, boolean allowSubstitute)
	{
		this.controller = controller;
		this.seat = seat;
		this.allowSubstitute = allowSubstitute;
	}
	@Override
	public void run()
	{
		boolean idle = false;
		if (controller.running)
		{
			HeartsRenderer renderer = controller.renderer;
			if (renderer.surfaceReady)
			{
				// idle only when no card is moving anywhere on the table
				idle = true;
				for (int pos = 0; pos < 4; pos++)
					if (!renderer.startPositions.get(pos).isEmpty())
					{
						idle = false;
						break;
					}
				// Idle also needs no animation, no pending trick target and no selection returning
				// to the hand.
				idle = idle && !renderer.trickAnimating && renderer.trickTarget == null && renderer.currentPositions == null;
			}
		}
		if (idle)
			controller.handler.postDelayed(new DisconnectDialogTask(this), 800);
		else
	        controller.handler.postDelayed(new ReconnectTask(this), 800);
	}
}
