/*
 * Shows the given message as a long toast on owner.activity. Unlike other tasks here, it leaves
 * owner.ready unchanged.
 */
package app.bluetooth.game;

import android.widget.Toast;

public class ShowToastTask implements Runnable
{
	public final GameScreen owner;
	public final String message;
	
	
	public ShowToastTask(GameScreen owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}
	
	
	@Override
	public void run()
	{
		Toast.makeText(owner.activity, message, Toast.LENGTH_LONG).show();
	}
}
