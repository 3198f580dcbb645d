/*
 * Accepting substitution closes the disconnection dialog, then the game manager plays the
 * disconnected seat's turn.
 */
package app.game.algorithm;

import android.view.View;

public class OkClickListener implements View.OnClickListener
{
	public final DisconnectDialogTask task;
	public OkClickListener(DisconnectDialogTask task)
	{
		this.task = task;
	}
	@Override
	public void onClick(View v)
	{
		task.check.screen.dialog.dismiss();
		task.check.screen.manager.playTurn(task.check.seat);
	}
}
