package app.carousel.update;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cards.hearts.ai.Colors;
import cards.hearts.ai.HeartsGame;
import cards.hearts.ai.HeartsGame.Card;
import app.util.BufferUtil;

import com.altelix.bhearts.R;

import java.util.Collections;
import java.util.List;

/**
 * The game scene combines an OpenGL display of the cards with a touch input
 * handler for user interaction.
 */
public class GameView {
	public GameController controller;
	public Activity activity;
	public Handler mainHandler;
	public FrameLayout gameFrame;
	public HeartsRenderer renderer;
	public GLSurfaceView glView;
	public TouchHandler touchHandler;
	
	public int localPlayer = -1;

	public boolean inputEnabled = false;
	public boolean dialogOpen = false;
	
	/**
	 * Initializes the game view.
	 */
	public GameView(GameController controller,Activity activity,int localPlayer) {
		this.controller = controller;
		this.activity = activity;
		mainHandler = new Handler(Looper.getMainLooper());
		this.localPlayer = localPlayer;
		
		gameFrame = (FrameLayout) this.activity.findViewById(R.id.gameFrameLayout);
		
		glView = new GLSurfaceView(this.activity);
		glView.setEGLContextClientVersion(2);
		renderer = new HeartsRenderer(this.activity,this,this.localPlayer);
		glView.setRenderer(renderer);
		glView.setPreserveEGLContextOnPause(true);
		gameFrame.removeAllViews();
		gameFrame.addView(glView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

		touchHandler = new TouchHandler();
		glView.setOnTouchListener(touchHandler);
	}
	
	/**
	 * Runs on the GL thread, so the renderer's card lists are changed only there, between frames.
	 */
	public void dropCard(final int seat, final Card card) {
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				HeartsRenderer r = renderer;
				r.animationStart = System.currentTimeMillis();
				// seat position relative to the local player
				int relSeat = (seat + 4 - r.seat) % 4;
				// relSeat 0 is always the local player; seat 1 with local player 2 gives (1 + 4 -
				// 2) % 4 = 3. size counts the seat's cards before the played one is removed.
				int size = r.hands.get(relSeat).size();
				if (seat == r.seat) {
					// find the played card in the local hand
					List<HeartsRenderer.Card> hand = r.hands.get(0);
					// The played card is expected in the local hand; index stays -1 when nothing
					// matches.
					int index = -1;
					if (hand != null) {
						for (int i = 0; i < hand.size(); ++i) {
							if (hand.get(i).card.matches(card)) {
								index = i;
								break;
							}
						}
					}
					HeartsRenderer.Card played = r.hands.get(relSeat).get(index);
					r.playedFrom = new float[]{played.x, played.y, played.rotation};
					r.hands.get(0).remove(index);
				} else {
					// For other seats the first card of the hand is taken as the one played; the
					// trick card still gets the texture of the actual card.
					HeartsRenderer.Card played = r.hands.get(relSeat).get(0);
					r.playedFrom = new float[]{played.x, played.y, played.rotation};
					r.hands.get(relSeat).remove(0);
				}
				float[] start = r.playedFrom;
				r.trickCards.add(new HeartsRenderer.Card(start[0], start[1], start[2], card, r.textureFor(card)));
				r.trickSeats.add(seat);

				// remember the current positions of the remaining cards
				r.handFrom.get(relSeat).clear();
				// Start positions are captured before the targets are rebuilt, so the remaining
				// cards can move from their old places to the new ones.
				for (HeartsRenderer.Card c : r.hands.get(relSeat)) {
					r.handFrom.get(relSeat).add(new float[]{c.x, c.y, c.rotation});
				}

				// compute the new positions of the remaining cards
				r.handTo.get(relSeat).clear();
				// size now counts only the remaining cards.
				size--;
				float count = size;
				if (relSeat == 0) {
					float width = (1.0f - r.margin) * 2.0f;
					// When the cards fit at full spacing they are centred; 5 cards give x = (-2,
					// -1, 0, 1, 2) * cardWidth. Otherwise they are squeezed to span range.
					if (count < width / r.cardWidth) {
						for (int i = 0; i < size; i++) {
							float x = ((1.0f - count) / 2.0f + i) * r.cardWidth;
							float y = r.cardHeight / 2.0f + (-r.aspectRatio + r.barHeight);
							r.handTo.get(0).add(new float[]{x, y, 0.0f});
						}
					} else {
						float range = width - r.cardWidth;
						for (int i = 0; i < size; i++) {
							float x = BufferUtil.interpolate(i * 1.0f, size - 1, range, -range / 2.0f);
							float y = r.cardHeight / 2.0f + (-r.aspectRatio + r.barHeight);
							r.handTo.get(0).add(new float[]{x, y, 0.0f});
						}
					}
				} else if (relSeat == 1) {
					float height = r.trickBounds[3] - r.trickBounds[1];
					if (count < height / r.cardWidth) {
						for (int i = 0; i < size; i++) {
							float x = r.boardBounds[0] - r.margin - r.cardHeight / 2.0f;
							// Seats 1 and 2 run in the opposite direction to seats 0 and 3, and
							// side seats are rotated by -90 or 90 degrees.
							float y = -((1.0f - count) / 2.0f + i) * r.cardWidth + r.handCenter[1];
							r.handTo.get(1).add(new float[]{x, y, -90.0f});
						}
					} else {
						float range = height - r.cardWidth;
						for (int i = 0; i < size; i++) {
							float x = r.boardBounds[0] - r.margin - r.cardHeight / 2.0f;
							float y = BufferUtil.spreadDown(i * 1.0f, size - 1, range, range / 2.0f) + r.handCenter[1];
							r.handTo.get(1).add(new float[]{x, y, -90.0f});
						}
					}
				} else if (relSeat == 2) {
					float width = r.trickBounds[2] - r.trickBounds[0];
					if (count < width / r.cardWidth) {
						for (int i = 0; i < size; i++) {
							float x = -((1.0f - count) / 2.0f + i) * r.cardWidth;
							float y = r.cardHeight / 2.0f + (r.boardBounds[3] + r.margin);
							r.handTo.get(2).add(new float[]{x, y, 0.0f});
						}
					} else {
						float range = width - r.cardWidth;
						for (int i = 0; i < size; i++) {
							float x = BufferUtil.spreadDown(i * 1.0f, size - 1, range, range / 2.0f);
							float y = r.cardHeight / 2.0f + (r.boardBounds[3] + r.margin);
							r.handTo.get(2).add(new float[]{x, y, 0.0f});
						}
					}
				} else if (relSeat == 3) {
					float height = r.trickBounds[3] - r.trickBounds[1];
					if (count < height / r.cardWidth) {
						for (int i = 0; i < size; i++) {
							float x = r.cardHeight / 2.0f + (r.boardBounds[2] + r.margin);
							float y = ((1.0f - count) / 2.0f + i) * r.cardWidth + r.handCenter[1];
							r.handTo.get(3).add(new float[]{x, y, 90.0f});
						}
					} else {
						float range = height - r.cardWidth;
						for (int i = 0; i < size; i++) {
							float x = r.cardHeight / 2.0f + (r.boardBounds[2] + r.margin);
							float y = BufferUtil.interpolate(i * 1.0f, size - 1, range, -range / 2.0f) + r.handCenter[1];
							r.handTo.get(3).add(new float[]{x, y, 90.0f});
						}
					}
				}
			}
		});
	}
	
	
	public void resetGame() {
		// Touch fields are reset on the calling thread; the renderer reset is queued on the GL
		// thread.
		touchHandler.mode = 0;	// select cards to pass
		touchHandler.phase = 0;
		touchHandler.confirmMode = false;
		touchHandler.awaitingCollect = false;
		touchHandler.passReady = false;
		touchHandler.showingReceived = false;

		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				/* First we need to empty the selection state. */
				renderer.draggedCard = null;
				// The same colour is assigned to undoTint and kept locally, then reapplied as
				// passTint after refreshDisplay and setTrick.
				float[] highlightColor =  renderer.undoTint = Colors.HIGHLIGHT;
				renderer.dropZoneVisible = false;
				renderer.playableCards = null;
				renderer.slowAnimation = false;
				renderer.passFrom = null;
				renderer.collecting = false;
				renderer.playedFrom = null;

				/* Then, we wipe the renderer. */
				renderer.refreshDisplay();

				// clear passing cards
				renderer.passSelection.clear();

				// clear trick cards
				renderer.setTrick(-1, 0, null);

				renderer.passTint = highlightColor;

				renderer.showPassHint(3);
			}
		});
	}

	public void setInputEnabled(boolean inputEnabled) {
		this.inputEnabled = inputEnabled;
		// The spinner is shown while input is not enabled, that is, while not waiting for user input.
		renderer.spinnerVisible = !inputEnabled;
	}

	/**
	 * Visualize the current state of the game.
	 */
	public void loadGameState() {
		controller.recordMove(true, -1, -1, -1);
		
		// Direction 3 (no pass) starts in play mode (state 1); every other direction starts in
		// passing mode (state 0).
		if(controller.passDirection != 3) touchHandler.mode = 0;
		else touchHandler.mode = 1;

		// Copy the game state for the GL thread.
		final int[][] counts = new int[4][4];
		final Card[][][] cards = new Card[4][4][];
		for (int s = 0; s < 4; ++s)
			for (int r = 0; r < 4; ++r) {
				counts[s][r] = HeartsGame.handCounts[s][r];
				cards[s][r] = new Card[counts[s][r]];
				for (int i = 0; i < counts[s][r]; ++i)
					cards[s][r][i] = HeartsGame.hands[s][r][i];
			}

		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.trickCards.clear();
				renderer.trickSeats.clear();
				renderer.refreshDisplay();

				renderer.dealHands(cards, counts);
				renderer.showPassHint(controller.passDirection);

				renderer.undoTint = Colors.HIGHLIGHT;

				// Other turns wait for the user, since touch input is handled only while it is enabled.
				if(controller.passDirection != 3) setInputEnabled(true);
				else controller.scheduleAutoMove(false);
			}
		});
	}

	
	
	/********************************************************************************
	 * Touch handler for interpreting UI events to map to actions
	 */
	public class TouchHandler implements View.OnTouchListener {

		/**
		 * 0 selects cards to pass, 1 plays a card; -1 until a game is loaded.
		 */
		public int mode = -1;
		public int pointerId = -1;
		/**
		 * 0 while no card is dragged, 1 while dragging.
		 */
		public int phase = 0;
		public float[] dragOffset = new float[2];
		public boolean confirmMode = false;
		public boolean awaitingCollect = false;
		public boolean passReady = false;
		public boolean showingReceived = false;

		/**
		 * dragOffset keeps the grab point under the finger instead of snapping the card's centre
		 * to it.
		 */
		public final void dragCard(HeartsRenderer.Card card, float x, float y) {
			card.x = x - dragOffset[0];
			card.y = y - dragOffset[1];
			// The drop zone appears only when the card is above boardBounds[1], never for a card
			// already in the pass selection.
			if ((mode == 0 && renderer.passSelection.contains(card))
					|| card.y <= renderer.boardBounds[1])
				renderer.dropZoneVisible = false;
			else
				renderer.dropZoneVisible = true;
		}

		/**
		 * Records the current positions of the pass selection as their targets before relaying out
		 * the hand.
		 */
		public void endDrag() {
			renderer.dropZoneVisible = false;
			// With an empty selection the previous passFrom is left as is; the loop does
			// not run.
			if (!renderer.passSelection.isEmpty()) {
				renderer.passFrom = new float[renderer.passSelection
						.size()][3];
			}
			for (int i = 0; i < renderer.passSelection.size(); ++i) {
				renderer.passFrom[i][0] = renderer.passSelection.get(i).x;
				renderer.passFrom[i][1] = renderer.passSelection.get(i).y;
				renderer.passFrom[i][2] = renderer.passSelection.get(i).rotation;
			}
			renderer.layoutHand();
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// interpret the touch event
			if (event != null) {
				// x maps to [-1, 1] and y to [-aspectRatio, aspectRatio] with up positive; a tap
				// at 810 of 1080 px gives x = 0.5. Values are copied into finals because the
				// MotionEvent may be recycled after onTouch returns.
				final int index = event.getActionIndex();
				final float x = (2.0f * event.getX(index) / glView.getWidth()) - 1.0f;
				final float y = -renderer.aspectRatio * ( (2f * event.getY(index) / glView.getHeight()) - 1.0f);
				final int action = event.getActionMasked();
				if(action == android.view.MotionEvent.ACTION_DOWN)
					pointerId = event.getPointerId(event.getActionIndex());
				// Only the pointer that went down first is followed; events of other pointers are
				// consumed and dropped.
				if(event.getPointerId(event.getActionIndex()) != pointerId)
					return true;		// consume multi-touch, only process first input

				// queue event on GL thread
				glView.queueEvent(new Runnable() {
					@Override
					public void run() {
						// don't process touch events while a dialog is open
						if(dialogOpen) return;

						// check undo button bounds
						boolean hitUndo = false;
						// The hit box uses the texture's width and height, centred on undoButtonPos.
						if (renderer.undoButton != null && renderer.undoButtonPos != null)
							if (x > renderer.undoButtonPos[0]
									- renderer.undoButton.width / 2.0f
									&& x < renderer.undoButtonPos[0]
									+ renderer.undoButton.width / 2.0f
									&& y > renderer.undoButtonPos[1]
									- renderer.undoButton.height / 2.0f
									&& y < renderer.undoButtonPos[1]
									+ renderer.undoButton.height / 2.0f)
								hitUndo = true;
						// The undo area counts only outside confirmMode and when no card lies
						// under the finger.
						if (hitUndo && !confirmMode
								&& renderer.findCard(x, y) == null) {
							if (controller.canUndo()) {
								// highlight the button while it is touched
								if (action == android.view.MotionEvent.ACTION_DOWN
										|| action == android.view.MotionEvent.ACTION_POINTER_DOWN
										|| action == android.view.MotionEvent.ACTION_MOVE)
									renderer.undoTint = Colors.GRAY_LIGHT;

								if (action == android.view.MotionEvent.ACTION_UP
										|| action == android.view.MotionEvent.ACTION_POINTER_UP) {
									if (controller.canUndo()) {
										// Blocks touch handling until the ViewRefreshTask that
										// follows the undo clears the flag.
										gameView().dialogOpen = true;
										gameView().setInputEnabled(false);
										controller.workerHandler.post(new ResetTurnTask(controller));
									}
								}

							}
							return;
						}

						if (gameView().controller.canUndo())
							renderer.undoTint = app.graphics.gl.Colors.white;

						// ignore input unless it is enabled
						if (!inputEnabled)
							return;

						// Input reaches this point only while enabled; every handoff to the worker
						// calls setInputEnabled(false) first, so later touches are dropped until the
						// input is enabled again.
						HeartsRenderer.Card card;
						if (mode == 0) { // passing cards
							// [touch pressed]
							if (action == android.view.MotionEvent.ACTION_DOWN
									|| action == android.view.MotionEvent.ACTION_POINTER_DOWN) {
								dragOffset = new float[2]; // clear drag state
								phase = 0;
								// While the received cards are shown, presses are ignored; the next
								// release returns the pass selection to the hand and switches to
								// play mode.
								if (showingReceived)
									return;

								// pick card & start drag
								card = gameView().renderer.findCard(x, y);

								// highlight the pass button while it is touched
								if (passReady) {
									if (gameView().renderer.isPassButtonHit(x,
											y) && card == null)
										gameView().renderer.passTint = Colors.GRAY_LIGHT;
									else
										gameView().renderer.passTint = app.graphics.gl.Colors.white;
								}

								if (card == null) {
									endDrag();
								} else {
									phase = 1;
									// The offset is taken on the same press, so the first move
									// drags without a jump.
									dragOffset[0] = x - card.x;
									dragOffset[1] = y - card.y;
									if (gameView().renderer.passSelection
											.contains(card)) {
										gameView().renderer.draggedCard = card;
									} else {
										gameView().renderer.layoutHandForDrag(card);
									}
								}
							}

							// [touch released]
							if (action == android.view.MotionEvent.ACTION_UP
									|| action == android.view.MotionEvent.ACTION_POINTER_UP) {
								phase = 0;
								if (showingReceived) {
									// restore play cards and cancel state
									gameView().setInputEnabled(false);
									showingReceived = false;
									mode = 1;
									HeartsRenderer r = gameView().renderer;
									r.hands.get(0).addAll(r.passSelection);
									Collections.sort(r.hands.get(0),
											HeartsRenderer.CARD_ORDER);
									r.passSelection.clear();
									r.relayoutAll();
									gameView().controller.scheduleAutoMove(false);
									return;
								}

								// confirm / dismiss
								if (passReady) {
									if (gameView().renderer.isPassButtonHit(x,
											y) && gameView().renderer.findCard(x,y) == null) {
										gameView().setInputEnabled(false);
										passReady = false;

										// hand the selected cards to the worker thread
										final List<HeartsRenderer.Card> passSet = gameView().renderer.passSelection;
										Card[] passedCards = null;
										// With nothing selected, PassTask receives null rather
										// than an empty array.
										if(passSet != null && !passSet.isEmpty()){
											passedCards = new Card[passSet.size()];
											for(int i=0;i<passedCards.length;++i)
												passedCards[i] = passSet.get(i).card;
										}
										
										controller.workerHandler.post(new PassTask(controller,passedCards));
										return;
									} else {
										renderer.passTint = app.graphics.gl.Colors.white;
									}
								}

								// return removed card to hand if out of
								// bounds
								HeartsRenderer.Card selected = gameView().renderer.draggedCard;
								if (selected == null) {
									endDrag();
								} else {
									// yPos is the card's position, not the finger's.
									float yPos = y - dragOffset[1];
									if (renderer.passSelection
											.contains(selected)) {
										renderer.draggedCard = null;
										// A pass card dropped below boardBounds[1] goes back
										// through togglePassCard; a hand card dropped above it moves the
										// other way.
										if (yPos < renderer.boardBounds[1])
											renderer.togglePassCard(selected, null,
													true);
										else
											endDrag();
									} else {
										if (yPos > renderer.boardBounds[1])
											renderer.togglePassCard(selected, null,
													false);
										else
											renderer.layoutHandForDrag(selected);
									}
								}
							}

							// [touch moved]
							if (action == android.view.MotionEvent.ACTION_MOVE
									&& !showingReceived) {
								// highlight the pass button while it is touched
								if (passReady) {
									if (gameView().renderer.isPassButtonHit(x,
											y) && gameView().renderer.findCard(x, y) == null)
										gameView().renderer.passTint = Colors.GRAY_LIGHT;
									else
										gameView().renderer.passTint = app.graphics.gl.Colors.white;
								}

								// A drag can still begin on a move when the press landed on no
								// card.
								if (phase == 0) {
									card = gameView().renderer.findCard(x, y);
									if (card != null) {
										phase = 1;
										dragOffset[0] = x - card.x;
										dragOffset[1] = y - card.y;
										if (gameView().renderer.passSelection
												.contains(card)) {
											gameView().renderer.draggedCard = card;
										} else {
											gameView().renderer
													.layoutHandForDrag(card);
										}
									}
								} else if (phase == 1) {
									card = gameView().renderer.draggedCard;
									if (card != null) {
										dragCard(card, x, y);
									}
								}
							}
						} else if (mode == 1) {
							// [touch pressed]
							if (action == android.view.MotionEvent.ACTION_DOWN
									|| action == android.view.MotionEvent.ACTION_POINTER_DOWN) {
								// clear drag state
								dragOffset = new float[2];
								phase = 0;

								if (confirmMode)
									return;

								// While a full trick awaits collection, any press starts collecting
								// it instead of picking a card.
								if (awaitingCollect) {
									gameView().setInputEnabled(false);
									gameView().renderer
											.startTrickCollect(true);
									return;
								}

								card = gameView().renderer.findPlayableCard(x,
										y);
								if (card == null) {
									gameView().renderer.layoutHand();
								} else {
									phase = 1;
									dragOffset[0] = x - card.x;
									dragOffset[1] = y - card.y;
									gameView().renderer.layoutHandForDrag(card);
								}
							}

							// [touch released]
							if (action == android.view.MotionEvent.ACTION_UP
									|| action == android.view.MotionEvent.ACTION_POINTER_UP) {
								phase = 0;

								// In confirmMode a release resets the view on the GL thread
								// instead of playing a card.
								if (confirmMode) {

									gameView().setInputEnabled(false);
									gameView().touchHandler.confirmMode = false;

									gameView().glView.queueEvent(new CloseRoundDialogTask(
											gameView()));
									return;
								}

								if (awaitingCollect)
									return;

								// play the card if it was dropped on the board
								card = gameView().renderer.draggedCard;
								if (card != null) {
									float yPos = y - dragOffset[1];
									// The card is played only when dropped above boardBounds[1];
									// draggedCard is cleared before posting so a repeated release
									// cannot play it twice.
									if (yPos > renderer.boardBounds[1]) {
										gameView().setInputEnabled(false);
										gameView().renderer.draggedCard = null;
										controller.workerHandler.post(new PlayerMoveTask(controller,card));
									} else {
										renderer.layoutHandForDrag(card);
									}
									return;
								}
							}

							// [touch moved]
							if (action == android.view.MotionEvent.ACTION_MOVE) {

								if (confirmMode || awaitingCollect)
									return;

								if (phase == 0) {
									card = gameView().renderer.findPlayableCard(x, y);
									if (card != null) {
										phase = 1;
										dragOffset[0] = x - card.x;
										dragOffset[1] = y - card.y;
										gameView().renderer
												.layoutHandForDrag(card);
									}
								} else if (phase == 1) {
									card = gameView().renderer.draggedCard;
									if (card != null) {
										dragCard(card, x, y);
									}
								}
							}
						}
					}
				});

				// Returning true for ACTION_DOWN keeps later MOVE and UP events coming to this
				// listener.
				return true;
			} else
				return false;
		}
		
		final GameView gameView() {
			return GameView.this;
		}

	}

}
