/*
 * Clears the renderer's drag, drop and animation state, then rebuilds the seat labels, trick and
 * hands from the game state and sets the pass arrow and undo tint. With restart set, it posts the
 * unfinished-game dialog. Otherwise it resumes play: input in state 0, the next turn once seat 0
 * has played a card, or the auto move before that.
 */
package app.carousel.update;

import cards.hearts.ai.HeartsGame;
import app.graphics.gl.Colors;

/**
 * Rebuilds the render state after a restore or a fresh round begins.
 */
public class ViewRefreshTask implements Runnable
{
	public final GameView view;
	public final boolean restart;

	public ViewRefreshTask( GameView view, boolean restart )
	{
		this.view = view;
		this.restart = restart;
	}

	public void run()
	{
		HeartsRenderer renderer = this.view.renderer;
		renderer.dropZoneVisible = false;
		renderer.playableCards = null;
		renderer.draggedCard = null;
		renderer.slowAnimation = false;
		renderer.passFrom = null;
		renderer.collecting = false;
		renderer.playedFrom = null;

		int[] roundScores = new int[4];
		roundScores[0] = HeartsGame.roundScores[0];
		roundScores[1] = HeartsGame.roundScores[1];
		roundScores[2] = HeartsGame.roundScores[2];
		roundScores[3] = HeartsGame.roundScores[3];
		int[] totalScores = new int[4];
		// The totals shown include the round in progress: a round score of 5 on a total of 40
		// shows 45.
		totalScores[0] = HeartsGame.roundScores[0] + HeartsGame.totalScores[0];
		totalScores[1] = HeartsGame.roundScores[1] + HeartsGame.totalScores[1];
		totalScores[2] = HeartsGame.roundScores[2] + HeartsGame.totalScores[2];
		totalScores[3] = HeartsGame.roundScores[3] + HeartsGame.totalScores[3];

		renderer.buildSeatViews( this.view.controller.playerNames, roundScores, totalScores, 0xffffffff, 0xff37624a, renderer.nameTextSize );
		renderer.passSelection.clear();
		renderer.setTrick( HeartsGame.leader, HeartsGame.trickSize, HeartsGame.trick );
		renderer.dealHands( HeartsGame.hands, HeartsGame.handCounts );
		renderer.passTint = cards.hearts.ai.Colors.HIGHLIGHT;
		// In state 0 the arrow follows the pass direction; otherwise 3 is used.
		if( this.view.touchHandler.mode == 0 )
		{
			renderer.showPassHint( this.view.controller.passDirection );
		}
		else
		{
			renderer.showPassHint( 3 );
		}
		if( this.view.controller.canUndo() )
		{
			renderer.undoTint = Colors.white;
		}
		else
		{
			// With no move to undo, the undo button takes the pass tint, not the translucent white
			// that recordMove uses.
			renderer.undoTint = renderer.passTint;
		}

		if( restart )
		{
			this.view.mainHandler.post( new UnfinishedGameDialog( this.view ) );
		}
		else
		{
			if( this.view.touchHandler.mode == 0 )
			{
				this.view.dialogOpen = false;
				this.view.setInputEnabled( true );
			}
			else if( HeartsGame.playedCounts[0] != 0 )
			{
				// Passing true clears dialogOpen before the scheduled run checks it, so the turn
				// is not skipped.
				this.view.controller.scheduleTurn( true );
			}
			else
			{
				this.view.controller.scheduleAutoMove( true );
			}
		}
	}
}
