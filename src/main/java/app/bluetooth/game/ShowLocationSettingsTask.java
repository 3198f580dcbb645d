/*
 * Shows a location-settings dialog styled like the other Bluetooth dialogs, with sizes scaled from
 * screen width. OK dismisses the dialog and then either asks for location or starts discovery. On
 * Android 10 and later with location services off, it asks instead of starting discovery. Cancel,
 * back or an outside touch only close the dialog. Every exit path sets owner.ready to true, so
 * whatever waits on that flag continues no matter what the user chose.
 */
package app.bluetooth.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelix.bhearts.R;

public class ShowLocationSettingsTask implements Runnable
{
	public final GameScreen owner;
	
	
	public ShowLocationSettingsTask(GameScreen owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void run()
	{
		final AlertDialog dialog = new AlertDialog.Builder(owner.activity).create();
        View view = owner.activity.getLayoutInflater().inflate(R.layout.dialog_location_settings, null);

        //Update UI style
        DisplayMetrics displayMetrics = new DisplayMetrics();
        owner.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a width of 1440 gives margin 48, maxWidth 1080, innerMargin 32,
        // paddingRight 216 and a button font of 74.88 px.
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
        // If the natural width plus both inner margins is more than maxWidth, the message is fixed
        // at maxWidth and wraps.
        if (innerMargin * 2 + messageTextView.getMeasuredWidth() > maxWidth) messageTextView.setWidth(maxWidth);

        Button OKButton = (Button) view.findViewById(R.id.OKButton);
        OKButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
        OKButton.setTextColor(0xFF009688);
        OKButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog closes before any request or settings screen is opened.
                dialog.dismiss();
                
                BluetoothHost bluetooth = owner.bluetooth;

                //From Android 10 on, check location services first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // When location services are off, discovery is not started at all on this
                    // path.
                    if (!bluetooth.locationManager.isLocationEnabled())
                    {
                        // The needsLocationRequest flag picks between BluetoothHost's own
                        // requestLocationSettings() and opening the system location settings
                        // screen directly.
                        if (bluetooth.needsLocationRequest)
                            bluetooth.requestLocationSettings();
                        else
                        {
                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            bluetooth.activity.startActivity(settingsIntent);
                        }
                    }
                    else
                    {
                        //Dim join button
                        bluetooth.presenter.renderer.joinButton.tint[3] = 0.4f;

                        // Dimming the join button to alpha 0.4 comes before discovery is toggled
                        // on with true.
                        bluetooth.toggleDiscovery(true);
                    }
                }
                else
                {
                    //Dim join button
                    bluetooth.presenter.renderer.joinButton.tint[3] = 0.4f;

                    // Below Android 10, the state of location services is not checked, and
                    // discovery starts right away.
                    bluetooth.toggleDiscovery(true);
                }

                // Set after every OK outcome, including when the settings screen was opened
                // instead of starting discovery.
                owner.ready = true;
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

                // dismiss() does not fire the cancel listener, so this button sets ready itself.
                owner.ready = true;
            }
        });
        
        // Runs only when the dialog is cancelled by back or an outside touch, not on button
        // dismissals.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                owner.ready = true;
            }
        });
        
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        dialog.setView(view);
        dialog.show();

        WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        dialogParams.copyFrom(window.getAttributes());
        dialogParams.width = view.getMeasuredWidth() + paddingRight;
        // Only the width is changed: the view's measured width plus paddingRight, applied after
        // show() so the window exists.
        window.setAttributes(dialogParams);
	}
}
