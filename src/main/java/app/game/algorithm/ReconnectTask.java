package app.game.algorithm;

/**
 * The table was busy: the seat's idle count restarts and another check is queued.
 */
public class ReconnectTask implements Runnable
{
	public final ReconnectCheck check;
	public ReconnectTask(ReconnectCheck check)
	{
		this.check = check;
	}
	@Override
	public void run()
	{
		check.screen.disconnectCounts[check.seat] = 0;
		check.screen.scheduleReconnectCheck(check.seat);
	}
}
