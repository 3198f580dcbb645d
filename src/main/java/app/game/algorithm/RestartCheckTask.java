/*
 * Runs when the table was busy: it zeroes the seat's disconnect count and schedules another check.
 */
package app.game.algorithm;

public class RestartCheckTask implements Runnable
{
	public final DisconnectCheck check;
	public RestartCheckTask(DisconnectCheck check)
	{
		this.check = check;
	}
	@Override
	public void run()
	{
		check.screen.disconnectCounts[check.seat] = 0;
		check.screen.scheduleDisconnectCheck(check.seat);
	}
}
