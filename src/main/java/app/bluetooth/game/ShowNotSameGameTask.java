/*
 * Shows a long toast saying the game is not the same, then sets owner.ready to true.
 */
package app.bluetooth.game;

import android.widget.Toast;

public class ShowNotSameGameTask implements Runnable
{
	public final GameScreen owner;
	
	
	public ShowNotSameGameTask(GameScreen owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void run()
	{
		Toast.makeText(owner.activity, "Not the same game!", Toast.LENGTH_LONG).show();

        owner.ready = true;
	}
}
