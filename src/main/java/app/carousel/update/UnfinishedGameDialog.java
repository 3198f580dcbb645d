/*
 * Builds and shows a dialog that offers to resign and start a new game or to continue an
 * unfinished one, scaling its text, margins and window width to the screen width. run() reads the
 * activity, controller and renderer through the given GameView. Each button dismisses the dialog
 * and posts a task to the controller's worker handler, while cancelling posts nothing.
 */
package app.carousel.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelix.bhearts.R;

public class UnfinishedGameDialog implements Runnable {

	public final GameView gameView;
	
	public UnfinishedGameDialog(GameView gameView) {
		this.gameView = gameView;
	}
	
	@Override
	public void run() {
		// Clears the flag that makes the GameView touch handler drop every event, so touches on
		// the game reach it again once this dialog closes.
		gameView.dialogOpen = false;
		
		final AlertDialog dialog;
		dialog = new AlertDialog.Builder(gameView.activity).create();
		
		// inflate dialog content view
		LayoutInflater inflater = gameView.activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_unfinished_game_message, null);
		
		// scale dialog fonts & margins to the screen width
		DisplayMetrics metrics = new DisplayMetrics();
		gameView.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Every size is a fraction of the screen width; for 1080 px this gives margin 36, maxWidth
		// 810, button text 54 px and padding 162.
		int margin = width / 30;
		int maxWidth = (int) (0.75f * width);
		float buttonTextSize = 0.05f * width;
		int paddingWidth = (int) (0.15f * width);

		TextView tv = (TextView) dialogView.findViewById(R.id.titleTextView);
		LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
		tvParams.setMargins(margin, margin, margin, margin); 
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06f * width);
		tv.setLayoutParams(tvParams);
		
		tv = (TextView) dialogView.findViewById(R.id.messageTextView);
		tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
		tvParams.setMargins(margin, margin, margin, margin); 
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.045f * width);
		tv.setLayoutParams(tvParams);
		// Measuring with unspecified specs yields the text's natural one-line width; for example,
		// 800 px of text plus 72 px of margins exceeds 810, so the text is capped at 810 and
		// wraps.
		tv.measure(0, 0);
		if(tv.getMeasuredWidth() + 2*margin > maxWidth) tv.setWidth(maxWidth);
		
		Button btn = (Button) dialogView.findViewById(R.id.resignAndNewGameButton);
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		btn.setTextColor(0xFF009688);
		btn.setLayoutParams(buttonParams);
		btn.setOnClickListener(new View.OnClickListener() {
			// resign & start new game
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GameController controller = gameView.controller;
				// The true flag is the resign choice, unlike the continue button's
				// ContinueGameTask below.
				controller.workerHandler.post(new StartGameTask(controller, true));
			}
		});
		
		btn = (Button) dialogView.findViewById(R.id.continueButton);
		buttonParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		btn.setTextColor(0xFF009688);
		btn.setLayoutParams(buttonParams);
		btn.setOnClickListener(new View.OnClickListener() {
			// continue the game
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GameController controller = gameView.controller;
				controller.workerHandler.post(new ContinueGameTask(controller));
			}
		});
		// Cancelling posts no task, unlike either button; it only hides the spinner.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				gameView.renderer.spinnerVisible = false;
			}
		});
		
		// The natural width measured here is reused after show() to size the window.
		dialogView.measure(0, 0);
		
		dialog.setView(dialogView);
		dialog.show();
		
		// The attributes are copied and changed after show(), and the window gets the content's
		// measured width plus the side padding.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = dialogView.getMeasuredWidth() + paddingWidth;
		dialog.getWindow().setAttributes(params);
	}

}
