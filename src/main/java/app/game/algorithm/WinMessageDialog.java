/*
 * Builds the end-of-game dialog from the winner names and the local standing. run() sizes every
 * view as a fraction of the screen width, then picks a title and an optional second line by the
 * number of names, shrinking the text whenever its measured width exceeds the room left. It then
 * hides the statistics rows. Play-again support and showing go through four small methods that all
 * read owner.manager, and the two constructors differ only in where activity and renderer come
 * from. Every exit path calls showAd with a flag derived from standing, and the cancel paths also
 * stop renderer.spinning.
 */
package app.game.algorithm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.BufferUtil;
import com.altelix.bhearts.R;

/**
 * Shows the end-of-game winner dialog. The title is shrunk to fit 75% of the
 * screen width. The play-again message and the CANCEL/OK buttons are only
 * shown when canPlayAgain() allows it.
 */
public class WinMessageDialog implements Runnable {

    /**
     * The host's game screen, whose manager the buttons use; null in the client's
     * {@link RoundResultDialogTask}.
     */
    public final GameScreen owner;
    public final Activity activity;
    /**
     * The renderer is used here only to clear its spinning flag when the dialog is cancelled.
     */
    public final HeartsRenderer renderer;
    public final String[] names;
    /**
     * standing selects the single-winner title ("You win!" only at 1) and makes the second showAd
     * argument true at 0 or 1.
     */
    public final int standing;

    public WinMessageDialog(GameScreen owner, String[] names, int standing) {
        this.owner = owner;
        this.activity = owner.activity;
        this.renderer = owner.renderer;
        this.names = names;
        this.standing = standing;
    }

    /** The client's {@link RoundResultDialogTask} has no GameScreen. */
    WinMessageDialog(Activity activity, HeartsRenderer renderer, String[] names, int standing) {
        this.owner = null;
        this.activity = activity;
        this.renderer = renderer;
        this.names = names;
        this.standing = standing;
    }

    // The host's game: play again is offered while it has clients, and answered through onAck.
    boolean canPlayAgain() {
        return owner.manager.hasClients();
    }

    /**
     * Passes both flags unchanged to the manager.
     */
    void showAd(boolean quick, boolean popup) {
        owner.manager.showAd(quick, popup);
    }

    void playAgain() {
        owner.manager.onAck(null);
    }

    /**
     * The dialog is shown only while the manager reports a connection; otherwise run() builds it
     * without showing it.
     */
    boolean isShown() {
        return owner.manager.connected;
    }

    @Override
    public void run() {
        // The dialog is final so the button and cancel listeners can dismiss this same instance.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_win_message, null);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sizes on a 1080-px-wide screen: title text 64.8 px, margin 36 px, title room 810 - 72 =
        // 738 px, message text 48.6 px, points gap 5 px, button text 54 px and extra window width
        // 162 px.
        int width = displayMetrics.widthPixels;
        float titleTextSize = 0.06f * width;
        int margin = width / 30;
        int titleAvailableWidth = ((int) (0.75f * width)) - 2 * margin;
        float messageTextSize = 0.045f * width;
        int pointsMargin = width / 200;
        float buttonTextSize = 0.05f * width;
        int extraMargin = (int) (0.15f * width);

        String titleString;
        String pointsString;
        TextView titleTextView = layout.findViewById(R.id.titleTextView);
        GridLayout.LayoutParams titleParams = (GridLayout.LayoutParams) titleTextView.getLayoutParams();
        titleParams.setMargins(margin, margin, margin, margin);
        titleTextView.setLayoutParams(titleParams);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        // One winner. standing 1 gets "You win!"; any other value names names[0].
        if (names.length == 1) {
            if (standing == 1) {
                titleString = "You win!";
            } else {
                titleString = BufferUtil.joinWith(BufferUtil.builderOf("\u200E"), names[0]," wins!");
            }
            titleTextView.setText(titleString);
            titleTextView.measure(0, 0);
            int titleWidth = titleTextView.getMeasuredWidth();
            // Shrinking scales the size by the ratio of available to measured width. A 900-px
            // title at 64.8 px with 738 px of room drops to 64.8 * 738 / 900 ≈ 53.1 px.
            if (titleWidth > titleAvailableWidth) {
                titleTextSize = titleTextSize * titleAvailableWidth / titleWidth;
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
            pointsString = null;
        } else if (names.length == 2) {
            titleString = BufferUtil.builderOf("\u200E").append(names[0]).append(" and \u200E").append(names[1]).toString();
            titleTextView.setText(titleString);
            titleTextView.measure(0, 0);
            int titleWidth = titleTextView.getMeasuredWidth();
            if (titleWidth > titleAvailableWidth) {
                titleTextSize = titleTextSize * titleAvailableWidth / titleWidth;
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
            pointsString = "win together!";
        } else if (names.length == 3) {
            titleTextView.setText(BufferUtil.builderOf("\u200E").append(names[0]).append(", \u200E").append(names[1]).append(" and \u200E").append(names[2]).toString());
            titleTextView.measure(0, 0);
            int titleWidth1 = titleTextView.getMeasuredWidth();
            titleTextView.setText(BufferUtil.builderOf("\u200E").append(names[2]).append(" win together!").toString());
            titleTextView.measure(0, 0);
            // The split is chosen when that second line is no wider than the full three-name line,
            // and the title then keeps names[0] and names[1].
            if (titleTextView.getMeasuredWidth() <= titleWidth1) {
                // Split the names over the title and the points line
                titleString = BufferUtil.joinWith(BufferUtil.builderOf("\u200E").append(names[0]).append(", \u200E"), names[1], " and");
                pointsString = BufferUtil.builderOf("\u200E").append(names[2]).append(" win together!").toString();
                titleTextView.setText(titleString);
                titleTextView.measure(0, 0);
                int titleWidth2 = titleTextView.getMeasuredWidth();
                titleTextView.setText(pointsString);
                titleTextView.measure(0, 0);
                // Both split lines share one text size, scaled by the wider of the two, so the
                // title and the points line match.
                if (titleTextView.getMeasuredWidth() > titleWidth2) {
                    titleWidth2 = titleTextView.getMeasuredWidth();
                }
                if (titleWidth2 > titleAvailableWidth) {
                    titleTextSize = titleTextSize * titleAvailableWidth / titleWidth2;
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                }
            } else {
                // Otherwise all three names stay on the title, "win together!" goes below, and the
                // same shrink rule applies.
                titleString = BufferUtil.builderOf("\u200E").append(names[0]).append(", \u200E").append(names[1]).append(" and \u200E").append(names[2]).toString();
                titleTextView.setText(titleString);
                titleTextView.measure(0, 0);
                int titleWidth3 = titleTextView.getMeasuredWidth();
                if (titleWidth3 > titleAvailableWidth) {
                    titleTextSize = titleTextSize * titleAvailableWidth / titleWidth3;
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                }
                pointsString = "win together!";
            }
        } else {
            // Zero names, or more than three, give "Complete Draw!" with no second line.
            titleString = "Complete Draw!";
            pointsString = null;
        }
        // The title text is set again here because the three-name split left the second line's
        // text in titleTextView after measuring.
        titleTextView.setText(titleString);

        // With no second line, the points view is removed from the layout. Otherwise the title's
        // bottom margin drops to 0, and the points view starts pointsMargin below it with the
        // title's final text size.
        if (pointsString == null) {
            TextView pointsTextView = layout.findViewById(R.id.pointsTextView);
            pointsTextView.setVisibility(View.GONE);
        } else {
            GridLayout.LayoutParams pointsParams = (GridLayout.LayoutParams) titleTextView.getLayoutParams();
            pointsParams.setMargins(margin, margin, margin, 0);
            titleTextView.setLayoutParams(pointsParams);
            TextView pointsTextView = layout.findViewById(R.id.pointsTextView);
            GridLayout.LayoutParams pointsLayoutParams = (GridLayout.LayoutParams) pointsTextView.getLayoutParams();
            pointsLayoutParams.setMargins(margin, pointsMargin, margin, margin);
            pointsTextView.setLayoutParams(pointsLayoutParams);
            pointsTextView.setText(pointsString);
            pointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        // All statistics labels and numbers are hidden, so the dialog holds only the result and,
        // when offered, the play-again part.
        TextView levelLabelTextView = layout.findViewById(R.id.levelTextView);
        levelLabelTextView.setVisibility(View.GONE);

        TextView levelNumberTextView = layout.findViewById(R.id.levelNumberTextView);
        levelNumberTextView.setVisibility(View.GONE);

        TextView totalWinsLabelTextView = layout.findViewById(R.id.totalWinsTextView);
        totalWinsLabelTextView.setVisibility(View.GONE);

        TextView totalWinsNumberTextView = layout.findViewById(R.id.totalWinsNumberTextView);
        totalWinsNumberTextView.setVisibility(View.GONE);

        TextView totalGamesLabelTextView = layout.findViewById(R.id.totalGamesTextView);
        totalGamesLabelTextView.setVisibility(View.GONE);

        TextView totalGamesNumberTextView = layout.findViewById(R.id.totalGamesNumberTextView);
        totalGamesNumberTextView.setVisibility(View.GONE);

        TextView winRateLabelTextView = layout.findViewById(R.id.winRateTextView);
        winRateLabelTextView.setVisibility(View.GONE);

        TextView winRateNumberTextView = layout.findViewById(R.id.winRateNumberTextView);
        winRateNumberTextView.setVisibility(View.GONE);

        // The play-again prompt and both buttons exist only when canPlayAgain() says so.
        // Otherwise the dialog can only be cancelled.
        if (canPlayAgain()) {
            TextView playAgainTextView = layout.findViewById(R.id.playAgainMessageTextView);
            GridLayout.LayoutParams playAgainParams = (GridLayout.LayoutParams) playAgainTextView.getLayoutParams();
            playAgainParams.setMargins(margin, margin, margin, margin);
            playAgainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
            playAgainTextView.setLayoutParams(playAgainParams);

            Button cancelButton = layout.findViewById(R.id.cancelButton);
            LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            cancelButton.setTextColor(0xFF009688);
            cancelButton.setLayoutParams(cancelParams);
            // CANCEL passes false as showAd's first argument, stops renderer.spinning and
            // dismisses the dialog.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second showAd argument is true only for standing 0 or 1.
                    showAd(false, (standing == 0) || (standing == 1));
                    renderer.spinning = false;
                    dialog.dismiss();
                }
            });

            Button okButton = layout.findViewById(R.id.OKButton);
            LinearLayout.LayoutParams okParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            okButton.setTextColor(0xFF009688);
            okButton.setLayoutParams(okParams);
            // OK passes true first, then asks the manager to play again through playAgain() before
            // dismissing, and it leaves renderer.spinning as it is.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAd(true, (standing == 0) || (standing == 1));
                    playAgain();
                    dialog.dismiss();
                }
            });
        } else {
            layout.findViewById(R.id.playAgainMessageTextView).setVisibility(View.GONE);
            layout.findViewById(R.id.cancelButton).setVisibility(View.GONE);
            layout.findViewById(R.id.OKButton).setVisibility(View.GONE);
        }

        // Cancelling the dialog, for example with back, runs the same showAd call and spinning
        // reset as CANCEL. dismiss() from the buttons does not reach this listener, so each button
        // path calls showAd once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showAd(false, (standing == 0) || (standing == 1));
                renderer.spinning = false;
            }
        });

        // The layout is measured before setView so the window width below can use its natural
        // width.
        layout.measure(0, 0);
        dialog.setView(layout);
        if (isShown()) {
            dialog.show();
        }

        // The window width is the measured layout plus 15% of the screen width, which is 162 px on
        // a 1080-px screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = layout.getMeasuredWidth() + extraMargin;
        dialog.getWindow().setAttributes(lp);
    }
}
