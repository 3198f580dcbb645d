/*
 * Builds and shows a dialog that offers to hand one seat over to the CPU. run() reads the player's
 * name through manager.seatOrder, inflates the layout and sizes the title, message and buttons as
 * fractions of the screen width. OK adds the seat to owner.cpuPlayers and closes that seat's
 * Bluetooth socket, and every exit path clears touchListener.consumed. The dialog is kept in
 * owner.dialog so the button listeners can dismiss it, and it is shown only while
 * manager.connected is true.
 */
package app.game.algorithm;

import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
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

/**
 * Asks whether to disconnect the player in the given seat and let the CPU
 * take over. On OK the seat is added to {@code cpuPlayers} and its Bluetooth
 * socket is closed.
 */
public class DisconnectDialog implements Runnable {

    public final GameScreen owner;
    /**
     * Seat of the player to replace: it indexes manager.seatOrder to find the name and
     * manager.players to find the socket.
     */
    public final int seat;

    public DisconnectDialog(GameScreen owner, int seat) {
        this.owner = owner;
        this.seat = seat;
    }

    @Override
    public void run() {
        // seatOrder maps the seat to an index into names, so the displayed name follows the
        // seating order rather than the raw seat number.
        int playerIndex = owner.manager.seatOrder[seat];
        String playerName = owner.manager.names[playerIndex];
        owner.dialog = new AlertDialog.Builder(owner.activity).create();

        LayoutInflater inflater = owner.activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_disconnect_connection_message, null);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        owner.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Every size below scales with the screen width: on a 1080-px-wide screen the margin is 36
        // px, the message may use 810 px, button text is 54 px and the window gets 162 px extra.
        int width = displayMetrics.widthPixels;
        int margin = width / 30;
        int messageAvailableWidth = (int) (0.75f * width);
        float buttonTextSize = 0.05f * width;
        int extraMargin = (int) (0.15f * width);

        TextView titleTextView = layout.findViewById(R.id.titleTextView);
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        titleLayoutParams.setMargins(margin, margin, margin, margin);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.053f * width);
        titleTextView.setLayoutParams(titleLayoutParams);

        TextView messageTextView = layout.findViewById(R.id.messageTextView);
        LinearLayout.LayoutParams messageLayoutParams = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
        messageLayoutParams.setMargins(margin, margin, margin, margin);
        messageTextView.setText("Are you sure you want to disconnect \u200E" + playerName + ", and substitute CPU for him/her?");
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.045f * width);
        messageTextView.setLayoutParams(messageLayoutParams);
        // measure(0, 0) measures with unspecified bounds, which gives the text's natural unwrapped
        // width; with both margins added, anything over 75% of the screen is capped to that width,
        // so the message wraps instead of widening the dialog.
        messageTextView.measure(0, 0);
        int messageMeasuredWidth = messageTextView.getMeasuredWidth() + 2 * margin;
        if (messageMeasuredWidth > messageAvailableWidth) {
            messageTextView.setWidth(messageAvailableWidth);
        }

        Button cancelButton = layout.findViewById(R.id.cancelButton);
        LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        cancelButton.setTextColor(0xFF009688);
        cancelButton.setLayoutParams(cancelLayoutParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                owner.dialog.dismiss();
                // Every way out (CANCEL, OK or cancel) resets touchListener.consumed, so a label
                // can be double-tapped again.
                owner.touchListener.consumed = false;
            }
        });

        Button okButton = layout.findViewById(R.id.OKButton);
        LinearLayout.LayoutParams okLayoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        okButton.setTextColor(0xFF009688);
        okButton.setLayoutParams(okLayoutParams);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seat joins cpuPlayers first. Then the socket, if there is one, is closed,
                // and any exception from closing is swallowed so the dialog still dismisses.
                owner.cpuPlayers.add(seat);
                BluetoothSocket socket = owner.manager.players.get(seat).socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                owner.dialog.dismiss();
                owner.touchListener.consumed = false;
            }
        });

        owner.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                owner.touchListener.consumed = false;
            }
        });

        // The layout is measured before setView so that its measured width is known when the
        // window is sized below.
        layout.measure(0, 0);
        owner.dialog.setView(layout);
        // When manager.connected is false, the dialog is built but never shown.
        if (owner.manager.connected) {
            owner.dialog.show();
        }

        // The window width is the layout's measured width plus 15% of the screen, written into a
        // copy of the current window attributes after the show step.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owner.dialog.getWindow().getAttributes());
        lp.width = layout.getMeasuredWidth() + extraMargin;
        owner.dialog.getWindow().setAttributes(lp);
    }
}
