/*
 * Clears owner.bluetooth.disconnecting when run and changes no other state.
 */
package app.bluetooth.game;

public class ResetFlagTask implements Runnable
{
	public final GameScreen owner;
	
	
	public ResetFlagTask(GameScreen owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void run()
	{
		owner.bluetooth.disconnecting = false;
	}
}
