/*
 * Inflates the turn-Bluetooth-off dialog, sizes its text and margins from the screen width, shows
 * it, then widens its window to fit. OK calls disable() on the Bluetooth adapter and then
 * dismisses. Cancel, back or an outside touch only close it. The width change has to come after
 * show(), because the window attributes are edited in place on the dialog that is already shown.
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

public class ShowBluetoothOffTask implements Runnable
{
	public final GameScreen owner;
	
	
	public ShowBluetoothOffTask(GameScreen owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void run()
	{
		final AlertDialog dialog = new AlertDialog.Builder(owner.activity).create();
        View view = owner.activity.getLayoutInflater().inflate(R.layout.dialog_bluetooth_should_turn_off, null);

        //Update UI style
        DisplayMetrics displayMetrics = new DisplayMetrics();
        owner.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Every size scales with screen width in pixels. For example, a width of 1080 gives margin
        // 36, maxWidth 810, innerMargin 24, paddingRight 162 and a button font of 56.16 px.
        int width = displayMetrics.widthPixels, margin = width / 30, maxWidth = (int) (width * 0.75f), innerMargin = 2 * margin / 3, paddingRight = (int) (width * 0.15f);
        float buttonFontSize = width * 0.052f;
        
        LinearLayout.LayoutParams params;

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.055f);
        titleTextView.setLayoutParams(params);

        TextView messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        params = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
        params.setMargins(innerMargin, 0, innerMargin, margin);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);
        messageTextView.setLayoutParams(params);

        //Compute message width's maximum size
        messageTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measuring with no limits gives the text's natural one-line width. If that width plus
        // both inner margins is wider than maxWidth, the view is fixed at maxWidth so the text
        // wraps. For example, 24 * 2 + 900 = 948 is more than 810.
        if (innerMargin * 2 + messageTextView.getMeasuredWidth() > maxWidth) messageTextView.setWidth(maxWidth);

        Button OKButton = (Button) view.findViewById(R.id.OKButton);
        OKButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
        OKButton.setTextColor(0xFF009688);
        OKButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The adapter is turned off before the dialog closes. The result of disable() is
            	// not checked.
            	owner.bluetooth.bluetoothAdapter.disable();
            	dialog.dismiss();
            }
        });
        
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
        cancelButton.setTextColor(0xFF009688);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        
        // Cancelable lets back or an outside touch close the dialog. No cancel listener is set, so
        // nothing else runs then.
        dialog.setCancelable(true);
        // Measuring the whole view before show() gives getMeasuredWidth() a value to use for the
        // window width below.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        dialog.setView(view);
        dialog.show();

        WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes keeps every setting except width. Width becomes the
        // view's natural width plus paddingRight, so 700 px becomes 862 px at a screen width of
        // 1080.
        dialogParams.copyFrom(window.getAttributes());
        dialogParams.width = view.getMeasuredWidth() + paddingRight;
        window.setAttributes(dialogParams);
	}
}
