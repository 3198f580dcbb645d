/*
 * Polls whether the table is still, on behalf of one seat: the screen must be running, its surface
 * ready, no start positions queued and no trick or card movement under way. An idle table leads to
 * a dialog task after 800 ms; anything else leads to a restart task that zeroes the seat's count
 * and reschedules.
 */
package app.game.algorithm;

public class DisconnectCheck implements Runnable
{
	public final GameScreen screen;
	public final int seat;
	public final boolean allowSubstitute;
	public DisconnectCheck(GameScreen screen, int seat, boolean allowSubstitute)
	{
		this.screen = screen;
		this.seat = seat;
		this.allowSubstitute = allowSubstitute;
	}
	@Override
	public void run()
	{
		boolean idle = false;
		if (screen.running)
		{
			HeartsRenderer renderer = screen.renderer;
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
				idle = idle && !renderer.trickAnimating && renderer.trickTarget == null && renderer.currentPositions == null;
			}
		}
		// Both branches wait the same 800 ms, so the two tasks differ only in what they do next.
		if (idle)
			screen.handler.postDelayed(new DisconnectDialogTask(this), 800);
		else
	        screen.handler.postDelayed(new RestartCheckTask(this), 800);
	}
}
