package app.carousel.update;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import app.dialog.AdLoader;
import cards.hearts.ai.HeartsGame;
import hearts.storage.EasyGameDatabase;
import hearts.storage.GameDatabase;
import hearts.storage.GameStateStore;
import hearts.storage.HardGameDatabase;
import hearts.storage.SavedGameState;
import hearts.storage.StatisticsHelper;
import app.graphics.gl.Colors;
import app.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates game state, move recording, turn scheduling, and ad presentation.
 */
public class GameController
{
	public String[] playerNames;

	public GameDatabase gameDatabase;
	public StatisticsHelper statistics;
	public GameView view;
	public Handler workerHandler;
	public HandlerThread workerThread;
	public int level;
	public int passDirection;
	public boolean autoFinish;
	public Activity activity;

	// Ad loader for the configured ad unit.
	public AdLoader adManager;

	public GameController( Activity app, int level )
	{
		playerNames = new String[4];
		playerNames[0] = "You";
		playerNames[1] = "John";
		playerNames[2] = "Julie";
		playerNames[3] = "Jim";
		new HeartsGame();
		workerThread = new HandlerThread( "AlgorithmHandlerThread" );
		// passDirection stays -1 until a round begins; the tasks set it to 0.
		passDirection = -1;
		autoFinish = false;
		adManager = new AdLoader( app, "YOUR_AD_UNIT_ID" );
		activity = app;
		this.level = level;
		// The thread must be started before its looper is read, or getLooper returns null.
		workerThread.start();
		workerHandler = new Handler( workerThread.getLooper() );
		// Levels 1 to 3 choose the store. Any other level leaves gameDatabase null.
		switch( level )
		{
			case 2:
				gameDatabase = new GameStateStore( app );
				break;
			case 3:
				gameDatabase = new HardGameDatabase( app );
				break;
			case 1:
				gameDatabase = new EasyGameDatabase( app );
				break;
		}
		statistics = new StatisticsHelper( app );
		// The view is built last because it receives this controller with gameDatabase and
		// statistics already set.
		view = new GameView( this, app, 0 );
	}

	/**
	 * Saves the initial state when isNewRound is true, otherwise one move. Passes use move type 1
	 * and played cards use type 2. The undo tint is then refreshed.
	 */
	public void recordMove( boolean isNewRound, int player, int moveType, long encodedMove )
	{
		if( isNewRound )
		{
			SavedGameState state = new SavedGameState( passDirection, HeartsGame.hands,
					HeartsGame.handCounts, HeartsGame.totalScores );
			gameDatabase.saveInitialState( state );
		}
		else
		{
			gameDatabase.saveMove( player, moveType, encodedMove );
		}

		// undoTint is white once the human has moved, and translucent before that.
		if( this.canUndo() )
		{
			this.view.renderer.undoTint = Colors.white;
		}
		else
		{
			this.view.renderer.undoTint = Colors.translucentWhite;
		}
	}

	public boolean canUndo()
	{
		return gameDatabase.hasHumanMoved();
	}

	/**
	 * Posts to the worker thread. clearDialog reopens play after a dialog; otherwise an open
	 * dialog makes the run do nothing.
	 */
	public void scheduleAutoMove( final boolean clearDialog )
	{
		workerHandler.post( new Runnable()
		{
			public void run()
			{
				if( clearDialog )
				{
					view.dialogOpen = false;
				}

				if( view.dialogOpen )
				{
					return;
				}

				final int player = HeartsGame.currentPlayer;
				if( player == 0 )
				{
					ArrayList<HeartsGame.Card> legalCards = new ArrayList<>();
					// Seat 0 is offered only the first card of its first hand slot.
					legalCards.add( HeartsGame.hands[0][0][0] );
					view.glView.queueEvent( new ListSetTask( view, legalCards ) );
				}
				else
				{
					// Other seats play immediately, and each play is recorded as move type 2
					// before the card is dropped.
					HeartsGame.playCard( 0, 0 );
					HeartsGame.Card playedCard = HeartsGame.trick[player];
					recordMove( false, player, 2, HeartsGame.encodeCard( playedCard ) );
					view.dropCard( player, playedCard );
				}
			}
		} );
	}

	/**
	 * Posts one step of play to the worker thread. clearDialog works as in scheduleAutoMove.
	 */
	public void scheduleTurn( final boolean clearDialog )
	{
		workerHandler.post( new Runnable()
		{
			public void run()
			{
				if( clearDialog )
				{
					view.dialogOpen = false;
				}

				if( view.dialogOpen )
				{
					return;
				}

				// At the start of a trick, the scores are pushed to the view, and autoFinish is
				// taken from winsRemainingTricks.
				if( HeartsGame.trickSize == 0 )
				{
					int[] roundScores = new int[4];
					roundScores[0] = HeartsGame.roundScores[0];
					roundScores[1] = HeartsGame.roundScores[1];
					roundScores[2] = HeartsGame.roundScores[2];
					roundScores[3] = HeartsGame.roundScores[3];
					int[] totalScores = new int[4];
					totalScores[0] = HeartsGame.roundScores[0] + HeartsGame.totalScores[0];
					totalScores[1] = HeartsGame.roundScores[1] + HeartsGame.totalScores[1];
					totalScores[2] = HeartsGame.roundScores[2] + HeartsGame.totalScores[2];
					totalScores[3] = HeartsGame.roundScores[3] + HeartsGame.totalScores[3];
					view.glView.queueEvent( new TextBatchTask( view, playerNames, roundScores, totalScores ) );
					autoFinish = HeartsGame.winsRemainingTricks();
				}

				// With autoFinish set, the round is scored once it is over or the current hand is
				// empty. Otherwise the next card is played without the AI.
				if( autoFinish )
				{
					// Tested before scoring: a moon shot turns 26 round points into 78.
					boolean pointsPlayed = HeartsGame.allPointsTaken();
					if( pointsPlayed || HeartsGame.handSize( HeartsGame.currentPlayer ) == 0 )
					{
						HeartsGame.addRoundScores();
						if( pointsPlayed )
						{
							view.touchHandler.confirmMode = true;
							view.glView.queueEvent( new RefreshTask( view, true, true ) );
						}
						else
						{
							view.touchHandler.confirmMode = true;
							view.glView.queueEvent( new RefreshTask( view, true, false ) );
						}
					}
					else if( HeartsGame.handSize( HeartsGame.currentPlayer ) != 0 )
					{
						int currentPlayer = HeartsGame.currentPlayer;
						HeartsGame.Card card = HeartsGame.playAutoMove();
						view.dropCard( currentPlayer, card );
					}
				}
				else
				{
					// Seat 0 gets its legal cards to choose from. Other seats are played by the AI
					// at this level and recorded as move type 2.
					int currentPlayer = HeartsGame.currentPlayer;
					if( currentPlayer == 0 )
					{
						List<HeartsGame.Card> playableCards = HeartsGame.legalMoves( 0 );
						view.glView.queueEvent( new ListSetTask( view, playableCards ) );
					}
					else
					{
						HeartsGame.playAiTurn( level );
						HeartsGame.Card playedCard = HeartsGame.trick[currentPlayer];
						recordMove( false, currentPlayer, 2, HeartsGame.encodeCard( playedCard ) );
						view.dropCard( currentPlayer, playedCard );
					}
				}
			}
		} );
	}

	/**
	 * Does nothing until the ad is loaded. On levels 2 and 3, the review prompt is shown instead of
	 * changing ad refresh when canWin is true, more than one game has been played and the prompt
	 * has not been shown yet.
	 */
	public void showAd( boolean autoRefresh, boolean canWin, int totalGames )
	{
		if( adManager.isLoaded() )
		{
			if( level == 2 || level == 3 )
			{
				if( canWin )
				{
					if( totalGames > 1 && !AppHelper.isPromptShown( activity ) )
					{
						AppHelper.showPrompt( activity );
						return;
					}
				}
			}
			adManager.show( autoRefresh );
		}
	}
}
