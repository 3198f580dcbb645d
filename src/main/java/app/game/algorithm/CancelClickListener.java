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
		task.check.controller.allowSubstitute = false;
		task.check.controller.inputEnabled = false;
		task.check.controller.renderer.spinning = false;
		task.check.controller.dialog.dismiss();
	}
}
