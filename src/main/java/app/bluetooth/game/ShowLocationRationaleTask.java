/*
 * Shows a dialog that explains why location permission is needed. It has a single cancel button
 * that only dismisses it. The title, message and button text sizes and margins scale with the
 * screen width, and the message is capped at 75% of that width. After show(), the window is
 * widened to the view's measured width plus 15% of the screen.
 */
package app.bluetooth.game;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelix.bhearts.R;

public class ShowLocationRationaleTask implements Runnable
{
	public final GameScreen owner;
	
	
	public ShowLocationRationaleTask(GameScreen owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void run()
	{
		final AlertDialog dialog = new AlertDialog.Builder(owner.activity).create();
		View view = owner.activity.getLayoutInflater().inflate(R.layout.dialog_location_permission_rationale, null);
		
		//Update UI style
		DisplayMetrics displayMetrics = new DisplayMetrics();
		owner.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// For example, a width of 720 gives margin 24, maxWidth 540, innerMargin 16, paddingRight
		// 108 and a button font of 37.44 px.
		int width = displayMetrics.widthPixels, margin = width / 30, maxWidth = (int) (width * 0.75f), innerMargin = 2 * margin / 3, paddingRight = (int) (width * 0.15f);
		float buttonFontSize = width * 0.052f;
		
		LinearLayout.LayoutParams params;
		
		TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
		params.setMargins(margin, margin, margin, margin);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.05f);
		titleTextView.setLayoutParams(params);
		
		TextView messageTextView = (TextView) view.findViewById(R.id.messageTextView);
		params = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
		params.setMargins(innerMargin, 0, innerMargin, innerMargin);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);
		messageTextView.setLayoutParams(params);
		
		//Compute message width's maximum size
		messageTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// If the text's natural width plus both inner margins is more than maxWidth, the view is
		// fixed at maxWidth so the text wraps.
		if (innerMargin * 2 + messageTextView.getMeasuredWidth() > maxWidth) messageTextView.setWidth(maxWidth);
		
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		// The padding on all four sides matches the message's side margins.
		cancelButton.setPadding(innerMargin, innerMargin, innerMargin, innerMargin);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
		cancelButton.setTextColor(0xFF009688);
		// Dismissing is all the button does. It sets no flags and starts no request.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		// The unconstrained measure must happen before show() so the width below has a value.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		dialog.setView(view);
		dialog.show();
		
		WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		dialogParams.copyFrom(window.getAttributes());
		// For example, a measured width of 500 plus 108 gives a 608 px window.
		dialogParams.width = view.getMeasuredWidth() + paddingRight;
		window.setAttributes(dialogParams);
	}
}
