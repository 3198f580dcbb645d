/*
 * Builds and shows the game-over dialog. The title names the leaders, shrunk to fit the width, and
 * the rows show the level, wins, games and win rate, all sized from the screen width. Each way of
 * closing the dialog calls showAd with the outcome and game count. Only OK also posts a new game
 * to the worker handler, while the cancel button and cancelling hide the spinner.
 */
package app.carousel.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelix.bhearts.R;

/**
 * Displays game-over results and prompts for another game.
 */
public class WinMessageDialog implements Runnable
{
	public final GameView view;
	/**
	 * outcome comes from HeartsGame.leadStatus: 1 gives "You win!" for a single leader, and 0 or 1
	 * count as a possible win for showAd.
	 */
	public final int outcome;
	public final int wins;
	public final int games;
	/**
	 * winRate is already a rounded percentage and is shown with a % sign appended.
	 */
	public final int winRate;
	public final String[] names;

	public WinMessageDialog( GameView view, String[] names, int outcome, int wins, int games, int winRate )
	{
		this.view = view;
		this.names = names;
		this.outcome = outcome;
		this.wins = wins;
		this.games = games;
		this.winRate = winRate;
	}

	public void run()
	{
		AlertDialog dialog = new AlertDialog.Builder( view.activity ).create();
		LayoutInflater inflater = this.view.activity.getLayoutInflater();
		View layout = inflater.inflate( R.layout.dialog_win_message, null );

		float titleSize;
		float textSize;
		float buttonTextSize;
		int labelMargin;
		int rowMargin;
		int maxTitleWidth;
		int buttonExtra;
		DisplayMetrics metrics = new DisplayMetrics();
		// The metrics are filled with the default display's size in pixels, and widthPixels drives
		// every size below.
		view.activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		// All sizes scale with the screen width. A 1080 px width gives a 64.8 px title, a 36 px
		// row margin, a 54 px labelMargin, a 738 px maxTitleWidth, 48.6 px text, a 5 px
		// rowSpacing, 54 px button text and 162 px of extra dialog width.
		titleSize = metrics.widthPixels * 0.06f;
		rowMargin = metrics.widthPixels / 30;
		labelMargin = (int) ( rowMargin * 1.5f );
		maxTitleWidth = (int) ( metrics.widthPixels * 0.75f ) - rowMargin * 2;
		textSize = metrics.widthPixels * 0.045f;
		int rowSpacing = metrics.widthPixels / 200;
		buttonTextSize = metrics.widthPixels * 0.05f;
		buttonExtra = (int) ( metrics.widthPixels * 0.15f );

		// Configure the win title.
		TextView winText = (TextView) layout.findViewById( R.id.titleTextView );
		// The cast requires these text views to sit directly in a GridLayout in
		// dialog_win_message.
		GridLayout.LayoutParams winLayout = (GridLayout.LayoutParams) winText.getLayoutParams();
		winLayout.setMargins( rowMargin, rowMargin, rowMargin, 0 );
		winText.setLayoutParams( winLayout );
		winText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize );

		String subtitle;
		String title;
		// The number of leaders picks the title. One leader gets a single line, two or three add
		// "win together!" on a second line, and any other count, such as all four tied, shows
		// "Complete Draw!".
		if( names.length != 1 )
		{
			if( names.length != 2 )
			{
				if( names.length != 3 )
				{
					title = "Complete Draw!";
					subtitle = null;
				}
				else
				{
					winText.setText( names[0] + ", " + names[1] + " and " + names[2] );
					// measure(0, 0) is an unspecified measure spec, so getMeasuredWidth gives the
					// text's natural width at the current size.
					winText.measure( 0, 0 );
					float titleWidth = winText.getMeasuredWidth();
					winText.setText( names[2] + " win together!" );
					winText.measure( 0, 0 );
					float subtitleWidth = winText.getMeasuredWidth();

					// If the third name plus "win together!" is wider than the three-name line,
					// all three names go in the title and the subtitle is only "win together!".
					// Otherwise the third name moves to the subtitle.
					if( subtitleWidth > titleWidth )
					{
						title = names[0] + ", " + names[1] + " and " + names[2];
						subtitle = "win together!";
						winText.setText( title );
						winText.measure( 0, 0 );
						titleWidth = winText.getMeasuredWidth();
						if( titleWidth > maxTitleWidth )
						{
							// The text shrinks in proportion so the widest line fits
							// maxTitleWidth. For example, 64.8 px text measuring 900 px against
							// 738 px becomes about 53.1 px.
							titleSize = titleSize * maxTitleWidth / titleWidth;
							winText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize );
						}
					}
					else
					{
						title = names[0] + ", " + names[1] + " and";
						subtitle = names[2] + " win together!";
						winText.setText( title );
						winText.measure( 0, 0 );
						titleWidth = winText.getMeasuredWidth();
						winText.setText( subtitle );
						winText.measure( 0, 0 );
						subtitleWidth = winText.getMeasuredWidth();
						// The wider of the two lines sets the shrink factor, because both lines
						// use the same titleSize.
						if( subtitleWidth > titleWidth )
							titleWidth = winText.getMeasuredWidth();
						if( titleWidth > maxTitleWidth )
						{
							titleSize = titleSize * maxTitleWidth / titleWidth;
							winText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize );
						}
					}
				}
			}
			else
			{
				// Two leaders are joined with "and" on the title line, and the shared subtitle
				// follows.
				title = names[0] + " and " + names[1];
				winText.setText( title );
				winText.measure( 0, 0 );
				float titleWidth = winText.getMeasuredWidth();
				if( titleWidth > maxTitleWidth )
				{
					titleSize = titleSize * maxTitleWidth / titleWidth;
					winText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize );
				}
				subtitle = "win together!";
			}
		}
		else
		{
			// Outcome 1 shows "You win!", and any other outcome names the single leader.
			title = outcome == 1 ? "You win!" : names[0] + " wins!";
			winText.setText( title );
			winText.measure( 0, 0 );
			float titleWidth = winText.getMeasuredWidth();
			if( titleWidth > maxTitleWidth )
			{
				titleSize = titleSize * maxTitleWidth / titleWidth;
				winText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize );
			}
			subtitle = null;
		}

		// The title is set again because measuring can leave the subtitle text in the view, as in
		// the three-name case.
		winText.setText( title );
		if( subtitle == null )
		{
			TextView subtitleView = (TextView) layout.findViewById( R.id.pointsTextView );
			// GONE removes the subtitle row from the layout, so it takes no space.
			subtitleView.setVisibility( View.GONE );
		}
		else
		{
			TextView subtitleView = (TextView) layout.findViewById( R.id.pointsTextView );
			GridLayout.LayoutParams subTitleLayout = (GridLayout.LayoutParams) subtitleView.getLayoutParams();
			subTitleLayout.setMargins( rowMargin, rowSpacing, rowMargin, 0 );
			subtitleView.setLayoutParams( subTitleLayout );
			subtitleView.setText( subtitle );
			// The subtitle uses the possibly shrunk title size, so both lines match.
			subtitleView.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize );
		}

		// Configure the level label.
		TextView levelLabel = (TextView) layout.findViewById( R.id.levelTextView );
		GridLayout.LayoutParams levelLabelLayout = (GridLayout.LayoutParams) levelLabel.getLayoutParams();
		levelLabelLayout.setMargins( rowMargin, labelMargin, rowMargin, rowSpacing );
		levelLabel.setLayoutParams( levelLabelLayout );
		levelLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

		TextView levelValue = (TextView) layout.findViewById( R.id.levelNumberTextView );
		String levelName;
		// Level 1 is shown as Easy and 2 as Medium. Any other level, including 3, is shown as
		// Hard.
		switch( view.controller.level )
		{
			case 1:
				levelName = "Easy";
				break;
			case 2:
				levelName = "Medium";
				break;
			default:
				levelName = "Hard";
				break;
		}
		GridLayout.LayoutParams levelValueLayout = (GridLayout.LayoutParams) levelValue.getLayoutParams();
		levelValueLayout.setMargins( rowMargin, labelMargin, rowMargin, rowSpacing );
		levelValue.setLayoutParams( levelValueLayout );
		levelValue.setText( levelName );
		levelValue.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

		// Configure the statistics rows.
		TextView winRow = (TextView) layout.findViewById( R.id.totalWinsTextView );
		GridLayout.LayoutParams winRowLayout = (GridLayout.LayoutParams) winRow.getLayoutParams();
		winRowLayout.setMargins( rowMargin, rowSpacing, rowMargin, rowSpacing );
		winRow.setLayoutParams( winRowLayout );
		winRow.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
		TextView winsValue = (TextView) layout.findViewById( R.id.totalWinsNumberTextView );
		GridLayout.LayoutParams winsValueLayout = (GridLayout.LayoutParams) winsValue.getLayoutParams();
		winsValueLayout.setMargins( rowMargin, rowSpacing, rowMargin, rowSpacing );
		winsValue.setLayoutParams( winsValueLayout );
		winsValue.setText( "" + wins );
		winsValue.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

		TextView gamesRow = (TextView) layout.findViewById( R.id.totalGamesTextView );
		GridLayout.LayoutParams gamesRowLayout = (GridLayout.LayoutParams) gamesRow.getLayoutParams();
		gamesRowLayout.setMargins( rowMargin, rowSpacing, rowMargin, rowSpacing );
		gamesRow.setLayoutParams( gamesRowLayout );
		gamesRow.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
		TextView gamesValue = (TextView) layout.findViewById( R.id.totalGamesNumberTextView );
		GridLayout.LayoutParams gamesValueLayout = (GridLayout.LayoutParams) gamesValue.getLayoutParams();
		gamesValueLayout.setMargins( rowMargin, rowSpacing, rowMargin, rowSpacing );
		gamesValue.setLayoutParams( gamesValueLayout );
		gamesValue.setText( "" + games );
		gamesValue.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

		TextView rateRow = (TextView) layout.findViewById( R.id.winRateTextView );
		GridLayout.LayoutParams rateRowLayout = (GridLayout.LayoutParams) rateRow.getLayoutParams();
		rateRowLayout.setMargins( rowMargin, rowSpacing, rowMargin, rowSpacing );
		rateRow.setLayoutParams( rateRowLayout );
		rateRow.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
		TextView rateValue = (TextView) layout.findViewById( R.id.winRateNumberTextView );
		GridLayout.LayoutParams rateValueLayout = (GridLayout.LayoutParams) rateValue.getLayoutParams();
		rateValueLayout.setMargins( rowMargin, rowSpacing, rowMargin, rowSpacing );
		rateValue.setLayoutParams( rateValueLayout );
		rateValue.setText( this.winRate + "%" );
		rateValue.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

		// Configure the play-again message.
		TextView message = (TextView) layout.findViewById( R.id.playAgainMessageTextView );
		GridLayout.LayoutParams messageLayout = (GridLayout.LayoutParams) message.getLayoutParams();
		messageLayout.setMargins( rowMargin, rowMargin, rowMargin, rowMargin );
		message.setLayoutParams( messageLayout );
		message.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

		Button cancelButton = (Button) layout.findViewById( R.id.cancelButton );
		LinearLayout.LayoutParams cancelLayout = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
		cancelButton.setLayoutParams( cancelLayout );
		cancelButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, buttonTextSize );
		// Both buttons get the same text colour, rgb(0, 150, 136).
		cancelButton.setTextColor( Color.rgb( 0, 150, 136 ) );
		// Declining turns off ad auto-refresh, hides the spinner and starts no new game.
		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View button )
			{
				GameController controller = view.controller;
				// canWin is true when the outcome is 0 or 1. Together with games, it lets showAd
				// show the review prompt on levels 2 and 3 instead of the ad.
				controller.showAd(
						false, outcome == 0 || outcome == 1, games );
				// Declining leaves the spinner hidden, since no new game will be dealt.
				view.renderer.spinnerVisible = false;
				dialog.dismiss();
			}
		} );

		Button okButton = (Button) layout.findViewById( R.id.OKButton );
		LinearLayout.LayoutParams okLayout = (LinearLayout.LayoutParams) okButton.getLayoutParams();
		okButton.setLayoutParams( okLayout );
		okButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, buttonTextSize );
		okButton.setTextColor( Color.rgb( 0, 150, 136 ) );
		okButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View button )
			{
				GameController controller = view.controller;
				controller.showAd(
						true, outcome == 0 || outcome == 1, games );
				dialog.dismiss();
				// NewGameTask is posted after dismissing. It deals a new game, resets the view and
				// loads the new round with pass direction 0.
				controller.workerHandler.post( new NewGameTask( controller ) );
			}
		} );

		// Cancelling the dialog behaves like the cancel button but without calling dismiss,
		// because a cancelled dialog is already closing.
		dialog.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			public void onCancel( DialogInterface dialog )
			{
				GameController controller = view.controller;
				controller.showAd(
						false, outcome == 0 || outcome == 1, games );
				view.renderer.spinnerVisible = false;
			}
		} );

		// The layout is measured before it is shown, so its natural width is known. The window is
		// then widened by buttonExtra: a 900 px layout on a 1080 px screen gets 900 + 162 = 1062
		// px.
		layout.measure( 0, 0 );
		dialog.setView( layout );
		dialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The current window attributes are copied, so only the width differs when they are
		// applied.
		lp.copyFrom( dialog.getWindow().getAttributes() );
		lp.width = layout.getMeasuredWidth() + buttonExtra;
		dialog.getWindow().setAttributes( lp );
	}
}
