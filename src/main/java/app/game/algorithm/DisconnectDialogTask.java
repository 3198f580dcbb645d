/*
 * Decides, after an idle-table check, whether a seat has stalled long enough to act on. Each run
 * either resets the seat's counter and reschedules through the screen, or raises the counter. Past
 * two consecutive idle runs, a seat in the CPU set is dropped from it and played at once. Any
 * other seat gets a disconnection dialog sized from the display width, which either offers
 * substitution through two buttons or only informs and plays the turn when cancelled.
 */
package app.game.algorithm;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelix.bhearts.R;

import cards.hearts.ai.HeartsGame;

public class DisconnectDialogTask implements Runnable
{
	public final DisconnectCheck check;
	public DisconnectDialogTask(DisconnectCheck check)
	{
		this.check = check;
	}
	@Override
	public void run()
	{
		// Game over only stops the spinner and schedules nothing, so the check chain for this seat
		// ends.
		if (HeartsGame.isGameOver()) check.screen.renderer.spinning = false;
		else if ((check.screen.dialog != null && check.screen.dialog.isShowing()) || !check.screen.running || !isPlayerIdle(check.screen.manager, check.seat))
		{
			// An open dialog, a stopped screen or a seat that is not awaited breaks the idle
			// streak, so counting restarts from zero.
			check.screen.disconnectCounts[check.seat] = 0;
			check.screen.scheduleDisconnectCheck(check.seat);
		}
		else
		{
			++check.screen.disconnectCounts[check.seat];
			// Only the third consecutive idle run acts: counts 1 and 2 fall to the reschedule
			// branch, and count 3 exceeds 2.
			if (check.screen.disconnectCounts[check.seat] > 2)
			{
				if (check.screen.cpuPlayers.contains(check.seat))
				{
					// The cast boxes the seat so removal matches it as an element value.
					check.screen.cpuPlayers.remove((Integer)check.seat);
					check.screen.manager.playTurn(check.seat);
				}
				else
				{
					// The seat index maps through seatOrder to a player index before the name
					// lookup, as in isPlayerIdle.
					final String playerName = check.screen.manager.names[check.screen.manager.seatOrder[check.seat]];
					check.screen.dialog = new AlertDialog.Builder(check.screen.activity).create();
					View inflated = check.screen.activity.getLayoutInflater().inflate(R.layout.dialog_disconnection_message, null);
					DisplayMetrics metrics = new DisplayMetrics();
					check.screen.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Margins and text sizes scale with display width: at 1080 px the margin is 36
					// px, title text 64.8 px and body text 48.6 px.
					int margin = metrics.widthPixels / 30;
					TextView txtTitle = inflated.findViewById(R.id.titleTextView);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)txtTitle.getLayoutParams();
					params.setMargins(margin, margin, margin, margin);
					txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06f * metrics.widthPixels);
					txtTitle.setLayoutParams(params);
					TextView txtBody = inflated.findViewById(R.id.messageTextView);
					params = (LinearLayout.LayoutParams)txtBody.getLayoutParams();
					params.setMargins(margin, margin, margin, margin);
					txtBody.setText(check.allowSubstitute ? "\u200e" + playerName + " disconnected!\n\nDo you want CPU to substitute for \u200e" + playerName + " and continue the game?" : "\u200e" + playerName + " disconnected!\n\nCPU will substitute for \u200e" + playerName + " and continue the game!");
					txtBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.045f * metrics.widthPixels);
					txtBody.setLayoutParams(params);
					txtBody.measure(0, 0);
					// The unconstrained measure lets the body be capped at three quarters of the
					// width only when its natural width plus both margins exceeds that; at 1080 px
					// the cap is 810 px.
					if (txtBody.getMeasuredWidth() + 2 * margin > (int)(0.75f * metrics.widthPixels)) txtBody.setWidth((int)(0.75f * metrics.widthPixels));
					if (check.allowSubstitute)
					{
						Button btnCancel = inflated.findViewById(R.id.cancelButton);
						params = (LinearLayout.LayoutParams)btnCancel.getLayoutParams();
						btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.05f * metrics.widthPixels);
						btnCancel.setTextColor(0xFF009688);
						btnCancel.setLayoutParams(params);
						btnCancel.setOnClickListener(new CancelClickListener(this));
						Button btnOk = inflated.findViewById(R.id.OKButton);
						params = (LinearLayout.LayoutParams)btnOk.getLayoutParams();
						btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.05f * metrics.widthPixels);
						btnOk.setTextColor(0xFF009688);
						btnOk.setLayoutParams(params);
						btnOk.setOnClickListener(new OkClickListener(this));

						// Back presses and outside touches don't close it, leaving the two buttons
						// as the only way out.
						check.screen.dialog.setCancelable(false);
					}
					else
					{
						inflated.findViewById(R.id.cancelButton).setVisibility(View.GONE);
						inflated.findViewById(R.id.OKButton).setVisibility(View.GONE);
						// With no buttons, cancelling is the only route by which this dialog plays
						// the seat's turn.
						check.screen.dialog.setOnCancelListener(new CancelListener(this));
					}
					inflated.measure(0, 0);
					check.screen.dialog.setView(inflated);
					// The dialog appears only while the manager reports a connection, but the
					// window width below is set either way.
					if (check.screen.manager.connected) check.screen.dialog.show();
					WindowManager.LayoutParams dlgParms = new WindowManager.LayoutParams();
					dlgParms.copyFrom(check.screen.dialog.getWindow().getAttributes());
					// The width is the measured content plus 15% of the display, which is 162 px
					// extra at 1080 px.
					dlgParms.width = inflated.getMeasuredWidth() + (int)(0.15f * metrics.widthPixels);
					check.screen.dialog.getWindow().setAttributes(dlgParms);
				}
			}
			else
			{
				check.screen.scheduleDisconnectCheck(check.seat);
			}
		}
	}
	/**
	 * Reports whether the game is waiting on this seat; any phase other than 1 or 2 gives false.
	 */
	private boolean isPlayerIdle(GameManager manager, int index)
	{
		int plrIndex = manager.seatOrder[index];
		// The seat counts as idle in phase 1 while its pass is null, or in phase 2 when not
		// dealing and it is that player's turn.
		return ((manager.phase == 1 && manager.passes[plrIndex] == null) || (manager.phase == 2 && !manager.dealing && HeartsGame.currentPlayer == plrIndex));
	}
}
