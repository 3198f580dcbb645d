/*
 * When the button-less disconnection dialog is cancelled, the game manager plays the disconnected
 * seat's turn.
 */
package app.game.algorithm;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnCancelListener
{
	public final DisconnectDialogTask task;
	public CancelListener(DisconnectDialogTask task)
	{
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		task.check.screen.manager.playTurn(task.check.seat);
	}
}
