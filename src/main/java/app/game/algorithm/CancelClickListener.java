package app.game.algorithm;

import android.view.View;

/**
 * Declining turns substitution off, disables input and stops the spinner. The seat's turn is not
 * played here.
 */
public class CancelClickListener implements View.OnClickListener
{
	public final DisconnectDialogTask task;
	public CancelClickListener(DisconnectDialogTask task)
	{
		this.task = task;
	}
	@Override
	public void onClick(View v)
	{
		task.check.screen.allowSubstitute = false;
		task.check.screen.inputEnabled = false;
		task.check.screen.renderer.spinning = false;
		task.check.screen.dialog.dismiss();
	}
}
