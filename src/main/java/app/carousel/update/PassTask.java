package app.carousel.update;

import cards.hearts.ai.HeartsGame;

/**
 * Exchanges the passed cards between seats and records each seat's pass.
 */
public class PassTask implements Runnable
{
	public final GameController controller;
	public final HeartsGame.Card[] selectedCards;

	public PassTask( GameController controller, HeartsGame.Card[] selectedCards )
	{
		this.controller = controller;
		this.selectedCards = selectedCards;
	}

	public void run()
	{
		// Nothing is exchanged while a dialog is open.
		if( controller.view.dialogOpen )
		{
			return;
		}

		int passOffset;
		// The pass direction picks the seat offset each seat passes to: direction 0 gives +1,
		// direction 1 gives +3 and direction 2 gives +2.
		switch( controller.passDirection )
		{
			case 0:
				passOffset = 1;
				break;
			case 1:
				passOffset = 3;
				break;
			case 2:
				passOffset = 2;
				break;
			default:
				passOffset = -1;
				break;
		}

		HeartsGame.Card[] receivedCards = HeartsGame.passFromPlayer( 0, selectedCards, controller.passDirection );
		for( int i = 0; i < 4; i++ )
		{
			int receiver = ( i + passOffset ) % 4;
			long encodedCards = 0L;
			HeartsGame.Card[] passedCards = HeartsGame.passedCards[i][receiver];
			// Each card takes 16 bits: suit in the high byte, rank in the low byte.
			for( int j = 0; j < 3; j++ )
			{
				// For example, suit 2 with rank 12 in slot 1 adds 0x020C << 16. Three cards fill
				// the low 48 bits.
				encodedCards += (long) ( ( passedCards[j].suit << 8 ) + passedCards[j].rank ) << j * 16;
			}
			// Each seat's pass is recorded as move type 1, with the packed cards.
			controller.recordMove( false, i, 1, encodedCards );
		}

		final GameView view = controller.view;
		view.glView.queueEvent( new SlotRotateTask( view, passOffset, receivedCards ) );
	}
}
