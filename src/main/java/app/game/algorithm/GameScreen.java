/*
 * Puts the card table on a GL surface and turns the local player's touches into table actions. The
 * constructor replaces the frame layout's content with a GLSurfaceView drawn by a HeartsRenderer.
 * playCard and TouchHandler change renderer state inside runnables queued on the GL thread.
 * playCard moves a played card into the trick and plans where that seat's remaining cards slide
 * to. TouchHandler is a small state machine: mode picks pass or play handling, and inputEnabled
 * gates card touches. Card actions that end a step disable input before handing off to the
 * manager's handler, PassCardsTask or NextRoundTask, while a label double tap posts a
 * DisconnectDialog to the main thread.
 */
package app.game.algorithm;

import android.app.Activity;
import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.altelix.bhearts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.game.algorithm.HeartsRenderer.HandCard;
import cards.hearts.ai.Colors;
import cards.hearts.ai.HeartsGame;
import cards.hearts.ai.HeartsGame.Card;
import app.util.BufferUtil;

public class GameScreen
{
	public GameManager manager;
	public Activity activity;
	public FrameLayout container;
	public GLSurfaceView glView;
	public HeartsRenderer renderer;
	public TouchHandler touchListener;
	public Handler handler;
	public int playerIndex = -1;
	/**
	 * inputEnabled is meant to be changed through setInputEnabled, which keeps the renderer's
	 * spinning flag opposite to it.
	 */
	public boolean inputEnabled = false, running = false;
	public AlertDialog dialog;
	public List<Integer> cpuPlayers = new ArrayList<Integer>();
	public boolean allowSubstitute = true;
	public int[] disconnectCounts = new int[3];
	
	public GameScreen(GameManager manager, Activity activity, int playerIndex)
	{
		this.manager = manager;
		this.activity = activity;
		// Bound to the main looper, so runnables posted from the GL thread, such as
		// DisconnectDialog, run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		this.playerIndex = playerIndex;
		container = activity.findViewById(R.id.gameFrameLayout);
		glView = new GLSurfaceView(this.activity);
		glView.setEGLContextClientVersion(2);
		renderer = new HeartsRenderer(this.activity, this, this.playerIndex);
		glView.setRenderer(renderer);
		glView.setPreserveEGLContextOnPause(true);
		container.removeAllViews();
		container.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		touchListener = new TouchHandler();
		glView.setOnTouchListener(touchListener);
	}
	/**
	 * Moves a played card from its seat into the trick, on the GL thread. The seat becomes a table
	 * position relative to the local seat. That seat's HandCard is removed, and a trick card with
	 * the played card's face starts at its place. For that position, startPositions gets each
	 * remaining card's current place and endPositions its re-centred place.
	 */
	public void playCard(final int seat, final Card card)
	{
		glView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				renderer.animStartTime = System.currentTimeMillis();
				// Position 0 is the local player; 1 and 3 are laid out upright at angles -90 and
				// 90, and 2 along the top. Example: seat 1 with seatIndex 3 gives (1 + 4 - 3) % 4
				// = 2.
				int pos = (seat + 4 - renderer.seatIndex) % 4;
				int i = -1;
				int n = renderer.seatHands.get(pos).size();
				// Only the local hand is searched for the exact card, and the card must be in it.
				// For any other seat the first HandCard stands in for the played one, and only its
				// place is used.
				if (seat == renderer.seatIndex)
				{
					List<HandCard> oldHand = renderer.seatHands.get(0);
					if (oldHand != null)
						for (int k = 0; k < oldHand.size(); ++k)
							if (oldHand.get(k).card.matches(card))
							{
								i = k;
								break;
							}
					// trickTarget holds the x, y and angle where the card left the hand.
					renderer.trickTarget = new float[]
					{
							renderer.seatHands.get(pos).get(i).posX, renderer.seatHands.get(pos).get(i).posY, renderer.seatHands.get(pos).get(i).angle
					};
					renderer.seatHands.get(0).remove(i);
				}
				else
				{
					renderer.trickTarget = new float[]
					{
							renderer.seatHands.get(pos).get(0).posX, renderer.seatHands.get(pos).get(0).posY, renderer.seatHands.get(pos).get(0).angle
					};
					renderer.seatHands.get(pos).remove(0);
				}
				// The trick card gets the played card's own texture even when it came from an
				// opponent. trickSeats keeps the seat at the same index as the card.
				renderer.trickCards.add(new HandCard(renderer.trickTarget[0], renderer.trickTarget[1], renderer.trickTarget[2], card, renderer.textureFor(card)));
				renderer.trickSeats.add(seat);				
				// A non-empty startPositions list marks cards as still moving, and DisconnectCheck
				// reads it that way.
				renderer.startPositions.get(pos).clear();
				for (HandCard handCard : renderer.seatHands.get(pos))
				{
					renderer.startPositions.get(pos).add(new float[]
					{
							handCard.posX, handCard.posY, handCard.angle
					});
				}
				renderer.endPositions.get(pos).clear();
				n--;
				switch (pos)
				{
					case 0:
						// The row keeps full cardWidth spacing while n cards fit in its space,
						// here (1 - margin) * 2 across the bottom. Otherwise the places are spread
						// with BufferUtil.interpolate over oldStart, the space less one card.
						if (n < (1f - renderer.margin) * 2f / renderer.cardWidth)
						{
							for (i = 0; i < n; ++i)
							{
								// Centred at full spacing: with n = 3, (1 - n) / 2 + i gives -1, 0
								// and 1, so x is -cardWidth, 0 and cardWidth.
								float x = ((1f - n) / 2f + i) * renderer.cardWidth;
								float y = -renderer.aspectRatio + renderer.rowInset + renderer.cardHeight / 2f;
								renderer.endPositions.get(0).add(new float[]
								{
										x, y, 0f
								});
							}
						}
						else
						{
							float oldStart = (1f - renderer.margin) * 2f - renderer.cardWidth;
							for (i = 0; i < n; ++i)
							{
								float x = BufferUtil.interpolate(i * 1f, n - 1, oldStart, -oldStart / 2f);
								float y = -renderer.aspectRatio + renderer.rowInset + renderer.cardHeight / 2f;
								renderer.endPositions.get(0).add(new float[]
								{
										x, y, 0f
								});
							}
						}
						break;
					case 1:
						if (n < (renderer.centerRect[3] - renderer.centerRect[1]) / renderer.cardWidth)
						{
							for (i = 0; i < n; ++i)
							{
								float x = renderer.boardBounds[0] - renderer.margin - renderer.cardHeight / 2f;
								// The sign is flipped relative to position 3, so this column runs
								// from top to bottom as i grows.
								float y = -((1f - n) / 2f + i) * renderer.cardWidth + renderer.tableCenter[1];
								renderer.endPositions.get(1).add(new float[]
								{
										x, y, -90f
								});
							}
						}
						else
						{
							float oldStart = renderer.centerRect[3] - renderer.centerRect[1] - renderer.cardWidth;
							for (i = 0; i < n; ++i)
							{
								float x = renderer.boardBounds[0] - renderer.margin - renderer.cardHeight / 2f;
								float y = BufferUtil.spreadDown(i * 1f, n - 1, oldStart, oldStart / 2f) + renderer.tableCenter[1];
								renderer.endPositions.get(1).add(new float[]
								{
										x, y, -90f
								});
							}
						}
						break;
					case 2:
						if (n < (renderer.centerRect[2] - renderer.centerRect[0]) / renderer.cardWidth)
						{
							for (i = 0; i < n; ++i)
							{
								float x = -((1f - n) / 2f + i) * renderer.cardWidth;
								float y = renderer.boardBounds[3] + renderer.margin + renderer.cardHeight / 2f;
								renderer.endPositions.get(2).add(new float[]
								{
										x, y, 0f
								});
							}
						}
						else
						{
							float oldStart = renderer.centerRect[2] - renderer.centerRect[0] - renderer.cardWidth;
							for (i = 0; i < n; ++i)
							{
								float x = BufferUtil.spreadDown(i * 1f, n - 1, oldStart, oldStart / 2f);
								float y = renderer.boardBounds[3] + renderer.margin + renderer.cardHeight / 2f;
								renderer.endPositions.get(2).add(new float[]
								{
										x, y, 0f
								});
							}
						}
						break;
					case 3:
						if (n < (renderer.centerRect[3] - renderer.centerRect[1]) / renderer.cardWidth)
						{
							for (i = 0; i < n; ++i)
							{
								float x = renderer.boardBounds[2] + renderer.margin + renderer.cardHeight / 2f;
								float y = ((1f - n) / 2f + i) * renderer.cardWidth + renderer.tableCenter[1];
								renderer.endPositions.get(3).add(new float[]
								{
										x, y, 90f
								});
							}
						}
						else
						{
							float oldStart = renderer.centerRect[3] - renderer.centerRect[1] - renderer.cardWidth;
							for (i = 0; i < n; ++i)
							{
								float x = renderer.boardBounds[2] + renderer.margin + renderer.cardHeight / 2f;
								float y = BufferUtil.interpolate(i * 1f, n - 1, oldStart, -oldStart / 2f) + renderer.tableCenter[1];
								renderer.endPositions.get(3).add(new float[]
								{
										x, y, 90f
								});
							}
						}
						break;
				}
			}
		});
	}
	/**
	 * Queues a DisconnectCheck for the given player index on the GL thread, where the renderer's
	 * lists are changed.
	 */
	public void scheduleDisconnectCheck(int index)
	{
		// Passed on as DisconnectCheck.allowSubstitute, so it is true only when the manager has no
		// clients.
		glView.queueEvent(new DisconnectCheck(this, index, !manager.hasClients()));
	}
	/**
	 * Converts touches on the UI thread into table coordinates and queues all handling onto the GL
	 * thread. The fields below are used inside that queued runnable, except activePointerId.
	 */
	public class TouchHandler implements View.OnTouchListener
	{
		/**
		 * 0 runs the pass handling and 1 the play handling. Any other value, such as the initial
		 * -1, ignores card touches.
		 */
		public int mode = -1;
		public int activePointerId = -1;
		public int dragStage = 0;
		/**
		 * Finger position minus the held card's centre when it was picked, so the card does not
		 * jump under the finger.
		 */
		public float[] dragOffset;
		/**
		 * In mode 1, dialogPending and trickComplete make play wait for a tap. canSwap lets a lift
		 * on the pass button send the pass. passReceived makes the next lift in mode 0 take the
		 * received cards. consumed stops label taps once a double tap has opened a dialog, and
		 * nothing in this class clears it.
		 */
		public boolean dialogPending = false, trickComplete = false, canSwap = false, passReceived = false, consumed = false;
		public long lastTapTime = 0;
		public float[] lastTapPos = new float[]
		{100, 100};
		public int lastTapId = -1;
		public TouchHandler()
		{
			dragOffset = new float[2];
		}
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event == null)
			{
				return false;
			}
			int pointerIndex = event.getActionIndex();
			float rawX = event.getX(pointerIndex);
			float rawY = event.getY(pointerIndex);
			// Pixels become table coordinates: x runs from -1 at the left edge to 1 at the right,
			// and y from aspectRatio at the top to -aspectRatio at the bottom. Example: a touch at
			// the view's centre gives (0, 0).
			float x = 2f * rawX / glView.getWidth() - 1f;
			float y = -renderer.aspectRatio * (2f * rawY / glView.getHeight() - 1f);
			int actionMasked = event.getActionMasked();
			if (actionMasked == MotionEvent.ACTION_DOWN)
				activePointerId = event.getPointerId(event.getActionIndex());
			// Only the pointer that began the gesture is followed; events from other fingers are
			// swallowed.
			if (event.getPointerId(event.getActionIndex()) != activePointerId) return true;
			final long time = System.currentTimeMillis();
			final float fx = x, fy = y;
			final int evn = actionMasked;
			glView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					boolean processed = false;
					// Label taps count only on a lift with no drag in progress.
					if (!consumed && dragStage == 0 && (evn == MotionEvent.ACTION_UP || evn == MotionEvent.ACTION_POINTER_UP))
					{
						int plrIndex = -1;
						// Seat 2's label is hit above aspectRatio - rowInset within its x bounds.
						// Seats 1 and 3 are hit only in the band between the top row and the local
						// hand, at the left or right edge within their y bounds.
						if (renderer.labelBounds[2] != null && fx > renderer.labelBounds[2][0] && fx < renderer.labelBounds[2][2] && fy > renderer.aspectRatio - renderer.rowInset)
							plrIndex = 2;
						else if (fy < renderer.aspectRatio - renderer.rowInset - renderer.margin && fy > -renderer.aspectRatio + renderer.rowInset + renderer.cardHeight + renderer.margin)
							if (renderer.labelBounds[1] != null && fx < -1f + renderer.rowInset && fy > renderer.labelBounds[1][1] && fy < renderer.labelBounds[1][3])
								plrIndex = 1;
							else if (renderer.labelBounds[3] != null && fx > 1f - renderer.rowInset && fy > renderer.labelBounds[3][1] && fy < renderer.labelBounds[3][3])
								plrIndex = 3;
						if (plrIndex != -1)
						{
							// find the player sitting at the tapped seat
							int humanIndex = 0;
							for (; humanIndex < manager.players.size(); ++humanIndex)
								if (manager.seatOrder[humanIndex] == plrIndex)
									break;
							if (humanIndex >= manager.players.size()) humanIndex = -1;
							if (humanIndex != -1 && manager.players.get(humanIndex).active)
							{
								// second tap on the same label, soon and close enough to the first
								if (plrIndex == lastTapId && time - lastTapTime <= 350 && !((lastTapPos[0] - fx) * (lastTapPos[0] - fx) + (lastTapPos[1] - fy) * (lastTapPos[1] - fy) > 0.03f))
								{
									// The pair needs at most 350 ms and a squared distance of at
									// most 0.03, about 0.17 table units. lastTapId is cleared, so
									// a third tap starts over.
									consumed = true;
									lastTapId = -1;
									handler.post(new DisconnectDialog(GameScreen.this, humanIndex));
									processed = true;
								}
								else
								{
									lastTapId = plrIndex;
									lastTapTime = time;
									lastTapPos = new float[]
									{
											fx, fy
									};
								}
							}
							else
							{
								lastTapId = -1;
							}
						}
						else
						{
							lastTapId = -1;
						}
					}
					if (processed) return;
					// Cards respond only while input is enabled, which is when it is awaited. Every
					// hand-off below disables input first, so later touches are dropped.
					if (!inputEnabled) return;
					HandCard touch = null;
					if (mode == 0)
					{
						// A press starts a new drag. A card in the pass row is selected directly,
						// and a hand card goes to fanOutHand.
						if (evn == MotionEvent.ACTION_DOWN || evn == MotionEvent.ACTION_POINTER_DOWN)
						{
							dragOffset = new float[2];
							dragStage = 0;
							// While the received cards wait, a press does nothing and the following lift
							// resumes play.
							if (passReceived) return;
							touch = renderer.cardAt(fx, fy);
							// While the pass can be sent, the pass button is highlighted only when
							// pressed away from every card.
							if (canSwap)
								if (renderer.isPassButtonHit(fx, fy) && touch == null) renderer.highlightColor = Colors.GRAY_LIGHT;
								else renderer.highlightColor = app.graphics.gl.Colors.white;
							if (touch == null) resetDrag();
							else
							{
								dragStage = 1;
								dragOffset[0] = fx - touch.posX;
								dragOffset[1] = fy - touch.posY;
								if (renderer.passingCards.contains(touch)) renderer.selectedCard = touch;
								else renderer.fanOutHand(touch);
							}
						}
						if (evn == MotionEvent.ACTION_UP || evn == MotionEvent.ACTION_POINTER_UP)
						{
							dragStage = 0;
							// The received cards join the hand, which is sorted by rank and laid
							// out. mode becomes 1, and play starts through StartPlayTask on the
							// manager's handler.
							if (passReceived)
							{
								setInputEnabled(false);
								passReceived = false;
								mode = 1;
								renderer.seatHands.get(0).addAll(renderer.passingCards);
								Collections.sort(renderer.seatHands.get(0), HeartsRenderer.rankComparator);
								renderer.passingCards.clear();
								renderer.layoutHands();
								manager.handler.post(new StartPlayTask(manager));
								return;
							}
							if (canSwap)
							{
								// Input goes off and canSwap is cleared before PassCardsTask is
								// queued, so a second lift cannot send the pass again.
								if (renderer.isPassButtonHit(fx, fy) && renderer.cardAt(fx, fy) == null)
								{
									setInputEnabled(false);
									canSwap = false;
									glView.queueEvent(new PassCardsTask(GameScreen.this));
									return;
								}
								renderer.highlightColor = app.graphics.gl.Colors.white;
							}
							touch = renderer.selectedCard;
							if (touch == null) resetDrag();
							else
							{
								// realY is the card's centre. A pass-row card dropped below
								// boardBounds[1] goes to moveCard with true, and otherwise the
								// layout is reset. A hand card dropped above boardBounds[1] goes
								// to moveCard with false, and otherwise it is fanned out again.
								float realY = fy - dragOffset[1];
								if (renderer.passingCards.contains(touch))
								{
									renderer.selectedCard = null;
									if (realY < renderer.boardBounds[1]) renderer.moveCard(touch, null, true);
									else resetDrag();
								}
								else
								{
									if (realY > renderer.boardBounds[1]) renderer.moveCard(touch, null, false);
									else renderer.fanOutHand(touch);
								}
							}
						}
						if (evn == MotionEvent.ACTION_MOVE && !passReceived)
						{
							if (canSwap)
								if (renderer.isPassButtonHit(fx, fy) && renderer.cardAt(fx, fy) == null) renderer.highlightColor = Colors.GRAY_LIGHT;
								else renderer.highlightColor = app.graphics.gl.Colors.white;
							// Sliding onto a card without pressing on it also picks it up.
							if (dragStage == 0)
							{
								touch = renderer.cardAt(fx, fy);
								if (touch != null)
								{
									dragStage = 1;
									dragOffset[0] = fx - touch.posX;
									dragOffset[1] = fy - touch.posY;
									if (renderer.passingCards.contains(touch)) renderer.selectedCard = touch;
									else renderer.fanOutHand(touch);
								}
							}
							else if (dragStage == 1)
							{
								touch = renderer.selectedCard;
								if (touch != null) dragCard(touch, fx, fy);
							}
						}
					}
					else if (mode == 1)
					{
						if (evn == MotionEvent.ACTION_DOWN || evn == MotionEvent.ACTION_POINTER_DOWN)
						{
							dragOffset = new float[2];
							dragStage = 0;
							// With a dialog pending, presses do nothing and the next lift closes
							// it and deals the next round.
							if (dialogPending) return;
							else if (trickComplete)
							{
								setInputEnabled(false);
								// Once a trick is complete, any press starts the trick animation
								// with input off.
								renderer.startTrickAnimation(true);
							}
							else
							{
								touch = renderer.handCardAt(fx, fy);
								if (touch == null) renderer.sortAndLayoutHand();
								else
								{
									dragStage = 1;
									dragOffset[0] = fx - touch.posX;
									dragOffset[1] = fy - touch.posY;
									renderer.fanOutHand(touch);
								}
							}
						}
						if (evn == MotionEvent.ACTION_UP || evn == MotionEvent.ACTION_POINTER_UP)
						{
							dragStage = 0;
							if (dialogPending)
							{
								setInputEnabled(false);
								touchListener.dialogPending = false;
								glView.queueEvent(new NextRoundTask(GameScreen.this));
							}
							else if (trickComplete) return;
							else
							{
								touch = renderer.selectedCard;
								if (touch != null)
								{
									float realY = fy - dragOffset[1];
									// A card let go with its centre above boardBounds[1] is
									// played. Input goes off and the selection is dropped. Message
									// type 6 with the encoded card is broadcast before
									// ApplyMoveTask is posted to the manager's handler.
									if (realY > renderer.boardBounds[1])
									{
										setInputEnabled(false);
										HandCard movingCard = renderer.selectedCard;
										renderer.selectedCard = null;
										manager.waiting = false;
										manager.broadcast(new GameMessage(6, 0, -1, null, null, null, null, null, null, HeartsGame.encodeCard(movingCard.card)));
										manager.handler.post(new ApplyMoveTask(manager, movingCard));
									}
									else renderer.fanOutHand(touch);
								}
							}
						}
						if (evn == MotionEvent.ACTION_MOVE)
						{
							if (dialogPending || trickComplete) return;
							if (dragStage == 0)
							{
								touch = renderer.handCardAt(fx, fy);
								if (touch != null)
								{
									dragStage = 1;
									dragOffset[0] = fx - touch.posX;
									dragOffset[1] = fy - touch.posY;
									renderer.fanOutHand(touch);
								}
							}
							else if (dragStage == 1)
							{
								touch = renderer.selectedCard;
								if (touch == null) return;
								else dragCard(touch, fx, fy);
							}
						}
					}
				}
			});
			// Every event is reported as handled.
			return true;
		}
		/**
		 * Keeps the grab offset while the card follows the finger. feltVisible is true while the
		 * centre is above boardBounds[1], except for a pass-row card in mode 0.
		 */
		public final void dragCard(HandCard card, float x, float y)
		{
			card.posX = x - dragOffset[0];
			card.posY = y - dragOffset[1];
			if ((mode != 0 || !renderer.passingCards.contains(card)) && card.posY > renderer.boardBounds[1]) renderer.feltVisible = true;
			else renderer.feltVisible = false;
		}
		/**
		 * Snapshots the selected cards' current places before relaying out the hand. With nothing
		 * selected, currentPositions keeps its old value.
		 */
		public void resetDrag()
		{
			renderer.feltVisible = false;
			if (!renderer.passingCards.isEmpty()) renderer.currentPositions = new float[renderer.passingCards.size()][3];
			// currentPositions was just sized to passingCards when that list is non-empty, so
			// indices match.
			for (int i = 0; i < renderer.passingCards.size(); i++) renderer.currentPositions[i] = new float[]
			{
					renderer.passingCards.get(i).posX, renderer.passingCards.get(i).posY, renderer.passingCards.get(i).angle
			};
			renderer.sortAndLayoutHand();
		}
	}
	/**
	 * The renderer spins only while input is disabled.
	 */
	public void setInputEnabled(boolean inputEnabled)
	{
		this.inputEnabled = inputEnabled;
		renderer.spinning = !inputEnabled;
	}
}
