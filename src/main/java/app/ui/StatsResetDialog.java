/*
 * Shows a confirmation dialog for resetting statistics, reusing the disconnection-message layout,
 * with sizes scaled from the screen width. Cancel and a dialog cancel both set the activity's
 * resumed flag straight away. OK drops and recreates the statistics table on the calling thread,
 * then queues a StatsResetTask onto the GLSurfaceView's rendering thread. That task sets resumed
 * itself once the textures are rebuilt. Once the dialog is shown, its window width is replaced by
 * the measured view width plus 15% of the screen width.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelix.bhearts.GameActivity;
import com.altelix.bhearts.R;
import hearts.storage.StatisticsHelper;

public class StatsResetDialog implements Runnable
{
	public final GameActivity activity;

	public StatsResetDialog(final GameActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void run()
	{
		final AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
		final View dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_disconnection_message, null);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// For a 1080-pixel-wide screen: padding 36, message cap 810, message font 48.6 px, button
		// font 54 px, extra dialog width 162.
		final int paddingSize = displayMetrics.widthPixels / 30;
		final int maxMessageWidth = (int) (displayMetrics.widthPixels * 0.75f);
		final float messageFontSize = displayMetrics.widthPixels * 0.045f;
		final float buttonFontSize = displayMetrics.widthPixels * 0.05f;
		final int widthModifier = (int) (displayMetrics.widthPixels * 0.15f);

		TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
		layoutParams.setMargins(paddingSize, paddingSize, paddingSize, paddingSize);

		titleTextView.setText("Reset Statistics");
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayMetrics.widthPixels * 0.06f);
		titleTextView.setLayoutParams(layoutParams);

		TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageTextView);
		layoutParams = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
		layoutParams.setMargins(paddingSize, paddingSize, paddingSize, paddingSize);

		messageTextView.setText("Are you sure you want to reset the statistics of Hearts?");
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageFontSize);
		messageTextView.setLayoutParams(layoutParams);
		// An unspecified measure gives the text's natural width. If that width plus both paddings
		// exceeds 75% of the screen, a fixed width is set so the text wraps.
		messageTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		if ((messageTextView.getMeasuredWidth() + (2 * paddingSize)) > maxMessageWidth)
		{
			messageTextView.setWidth(maxMessageWidth);
		}

		Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
		layoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
		cancelButton.setTextColor(-16738680);
		cancelButton.setLayoutParams(layoutParams);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Dismiss does not fire the cancel listener, so each path sets the flag once.
				StatsResetDialog.this.activity.resumed = true;

				dialog.dismiss();
			}
		});

		Button okButton = (Button) dialogView.findViewById(R.id.OKButton);
		layoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
		okButton.setTextColor(-16738680);
		okButton.setLayoutParams(layoutParams);

		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dialog.dismiss();

				GameActivity gameActivity = StatsResetDialog.this.activity;
				StatisticsHelper statisticsHelper = gameActivity.databaseHelper;

				// Drop and recreate the statistics table
				SQLiteDatabase database = statisticsHelper.getWritableDatabase();
				// The table name comes from the helper's field and is concatenated into the SQL.
				// VACUUM then rebuilds the file to release the space the drop freed.
				database.execSQL("DROP TABLE IF EXISTS " + statisticsHelper.statisticsTableName);
				database.execSQL("VACUUM");
				statisticsHelper.onCreate(database);

				// The renderer's textures are released and recreated in StatsResetTask, so that
				// work is queued onto the GL thread rather than run here.
				gameActivity.glSurfaceView.queueEvent(new StatsResetTask(gameActivity));
			}
		});

		// Covers the back key and other cancels that bypass both buttons.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				StatsResetDialog.this.activity.resumed = true;
			}
		});

		// Measured before show so its width is known when the window size is set below.
		dialogView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		dialog.setView(dialogView);
		dialog.show();

		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		// Copies the shown window's attributes so only the width changes.
		lParams.copyFrom(dialog.getWindow().getAttributes());
		lParams.width = dialogView.getMeasuredWidth() + widthModifier;

		dialog.getWindow().setAttributes(lParams);
	}
}
