package com.zalvevex.carrommania;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public class Board extends RelativeLayout implements WorldEventListener {

	/* current game mode and AI level */
	static protected int GAME_MODE = 0;
	static protected int AI_LEVEL = 0;

	/* board rules */
	static protected final int TOTAL_COUNTERS = 20; // all counters on the board
	/**
	 * Equals TOTAL_COUNTERS - 1; saved games hold bodies 0..18 only.
	 */
	static protected final int NON_STRIKER_COUNTERS = 19; // everything but striker
	static protected final int COUNTERS_PER_COLOR = 9; // counters per color

	/* rapid reference indices for counter ImageViews, WorldController objects */ 
	static protected final int INDEX_QUEEN = 0; // index for queen [0]
	/**
	 * Counter ranges used by the pocket counting loops and by the view setup: queen 0, P1 1..9, P2
	 * 10..18, striker 19.
	 */
	static protected final int INDEX_P1_START = 1, INDEX_P1_END = 9; // indices for player 1 counters [1..9]
	static protected final int INDEX_P2_START = 10, INDEX_P2_END = 18; // indices for player 2 counters [10..18]	
	static protected final int INDEX_STRIKER = 19; // index for striker [19]

	/* indices for players and queen */
	static protected final int PLAYER_1 = 0; // for player 1
	static protected final int PLAYER_2 = 1; // for player 2
	static protected final int QUEEN = 2; // for queen

	/* striker guide min and max locations */
	static protected int MIN_STRIKER_X, MAX_STRIKER_X; 

	/* board layout related */
	static protected final long framerate = 33L; // frame rate
	private boolean isHelpMode = false;
	/**
	 * Holds PLAY_HUMAN (0) or PLAY_AI (1), so 1 - currentTurn switches between them.
	 */
	protected int currentTurn = Constants.PLAY_HUMAN;

	/* status variables */
	protected boolean isQueenCaptured = false;
	protected boolean isQueenLocked = false;
	/**
	 * While true, updateBoard skips world updates, so the board is frozen during the AI search.
	 */
	protected boolean isEvaluatingStrike = false; // if AI Manager is calc.
	protected boolean isStrikeUnderway = false; // if strike is underway
	/**
	 * Checked by AIManager.onPostExecute and by the delayed strike it posts; beginAIMove clears it
	 * before each search.
	 */
	protected boolean shouldCancelTask = false; // if the pending AI strike should be canceled


	/* board elements */
	private ImageView[] counterView; // array of ImageViews for each counter

	private BoardEventListener boardListener; // instance of the board Event listener
	private WorldControl worldControl; // local instance of WorldController

	@SuppressWarnings("deprecation")
	public Board(final Context context, final BoardEventListener listener) {
		super(context);

		boardListener = listener;
		worldControl = new WorldControl(context, this);

		counterView = new ImageView[TOTAL_COUNTERS];

		/* initialize and add views for the counters and striker */
		for (int i = 0; i < TOTAL_COUNTERS; i++) {
			int counter_size = WorldControl.COUNTER_SIZE;
			counterView[i] = new ImageView(context);

			if (i == INDEX_STRIKER) {
				counter_size = WorldControl.STRIKER_SIZE; // for striker
				counterView[i].setBackgroundResource(R.drawable.striker);
			} else if (i == INDEX_QUEEN) {
				counterView[i].setBackgroundResource(R.drawable.queen);
			} else if (i >= INDEX_P1_START && i <= INDEX_P1_END) {
				counterView[i].setBackgroundResource(R.drawable.player1);
			} else if (i >= INDEX_P2_START && i <= INDEX_P2_END) {
				counterView[i].setBackgroundResource(R.drawable.player2);
			}

			LayoutParams counterParams = new LayoutParams(counter_size,
					counter_size);
			counterView[i].setLayoutParams(counterParams);

			addView(counterView[i]);
		}

		/* load the borders and striker guide dimensions */
		float edgeGap = (WorldControl.BOARD_SIZE - WorldControl.BOARD_SIZE * WorldControl.striker_base_y_ratio);
		MIN_STRIKER_X = (int) edgeGap;
		MAX_STRIKER_X = WorldControl.BOARD_SIZE - MIN_STRIKER_X;

		setPadding(0, 0, 0, 0);

		isHelpMode = false; // set up for playing, not for help
	}

	/**
	 * Reset board for help screen
	 */
	protected void resetForHelp() {
		isHelpMode = true; // enable help mode
		worldControl.setupForHelpMode();
		updateCounterViews();
	}

	/**
	 * get data for the loaded game
	 */
	protected CounterBackup[] getCurrentCounterData() {
		return worldControl.getCounterData();	
	}

	/**
	 * set loaded game data
	 */
	protected void setCounterDataTo(final CounterBackup[] counters) {
		worldControl.setCounterData(counters);
		worldControl.restoreCountersFromBackupData();
	}

	/**
	 * begin a new game in the current mode
	 * @param levelNumber target level, used in Target mode
	 * @param withLoading did we load data and reset data structures or not?
	 */
	protected void beginNewGame(final int levelNumber, final boolean withLoading) {
		if (!withLoading) {
			resetBoard(); // set up counters and queen initially
			currentTurn = Constants.PLAY_HUMAN; // always first players turn
		}
		// Only fresh Target games get a level layout; loaded games keep their saved one.
		if (GAME_MODE == Constants.MODE_TARGET && !withLoading) {
			worldControl.setupForTargetLevel(levelNumber);
			isQueenCaptured = (!worldControl.isBodyActive(INDEX_QUEEN)); // queen counts as captured if the level has none on the board
		}
		resetStriker(); // reset striker
		worldControl.backupCounterData(); // set backup counters
		boardListener.postEvent(Constants.EVENT_HUMAN_TURN);
		updateCounterViews();
	}

	/**
	 * initialization of the board and its contents
	 */
	protected void resetBoard() {
		worldControl.resetAllCounters(); // reset everything
		worldControl.resetStriker();

		updateCounterViews(); // update the ImageView

		/* initialization of status variables */
		isQueenLocked = false;
		isQueenCaptured = false;
	}

	/**
	 * update the board
	 */
	protected void updateBoard() {
		// No world step runs on this thread while determineAIMove works on the same world in the
		// background.
		if (!isEvaluatingStrike) {
			worldControl.updateWorld(); // run world control update
			updateCounterViews(); // update the image views
			if (isStrikeUnderway && worldControl.shouldEndStrike()) {
				/* strike ending manipulations */
				if (GAME_MODE == Constants.MODE_AI && !isHelpMode) {
					final int strike_result = processAIModeStrikeResult();
					switch (strike_result) {
					case Constants.RESULT_CHANGE_TURN:
						// Switches 0 <-> 1.
						currentTurn = (1 - currentTurn); // change player turn
						worldControl.backupCounterData(); // set backup

						if (currentTurn == Constants.PLAY_AI) {
							beginAIMove(); // AI's turn
						} else {
							resetStriker(); // reset striker
							updateCounterViews(); // update counter views
							boardListener.postEvent(Constants.EVENT_HUMAN_TURN);
						}
						break;

						// current player continues since the strike is a success
					case Constants.RESULT_CONTINUE_PRESENT_TURN:
						worldControl.backupCounterData(); // set backup
						if (currentTurn == Constants.PLAY_AI) {
							beginAIMove(); // continue AI turn
						} else {
							resetStriker();
							updateCounterViews();
						}
						break;

						// AI matches result in failure
					case Constants.RESULT_AI_MATCH_DEVICE_WINS:
						boardListener.endGameWithStatus(Constants.END_STATUS_DEVICE_WINS);
						break;

						// AI matches result in success
					case Constants.RESULT_AI_MATCH_HUMAN_WINS:
						boardListener.endGameWithStatus(Constants.END_STATUS_HUMAN_WINS);
						break;
					}
				} else {
					// Outside AI mode, and always in help mode, the striker is reset after every
					// strike and the turn never changes.
					processStrikeResult();
					resetStriker();
					updateCounterViews();
					worldControl.backupCounterData();
				}
			}
		}
	}

	/**
	 * process strike result
	 */
	protected void processStrikeResult() {

		final boolean[] strikeResults = worldControl.getStrikeData();

		int p1_count = 0, p2_count = 0;

		/* find out counters pocketed for each player during the strike */
		for (int i = 0; i < TOTAL_COUNTERS; i++) {
			if (i >= INDEX_P1_START && i <= INDEX_P1_END) {
				if (strikeResults[i])
					p1_count++;
			}

			if (i >= INDEX_P2_START && i <= INDEX_P2_END) {
				if (strikeResults[i])
					p2_count++;
			}
		}

		/* counters left for each player */
		final int p1_left = worldControl.getActiveCountersForColor(PLAYER_1);
		final int p2_left = worldControl.getActiveCountersForColor(PLAYER_2);

		final boolean isFoulCommitted = strikeResults[Board.INDEX_STRIKER];
		final boolean isQueenPocketed = strikeResults[Board.INDEX_QUEEN];

		// A locked queen is covered by any counter pocketed in the next strike; otherwise it goes
		// back on the board.
		if (!isQueenCaptured) { // is queen locked?
			if (isQueenLocked) {
				if (p1_count + p2_count > 0) {
					isQueenCaptured = true; // no further checking is required
				} else if (p1_count + p2_count == 0) {
					returnQueenToBoard();
				}
			} else if (isQueenPocketed) {
				// Queen plus another counter in one strike is captured at once; the queen alone
				// becomes locked until the next strike.
				if (p1_count + p2_count > 0) { // another counter was pocketed
					isQueenCaptured = true; // no further checking is required
				} else if (p1_count + p2_count == 0) {
					isQueenLocked = true;
				}
			} else if (p1_left + p2_left == 0) { // queen is still on board but no counters are left
				switch (GAME_MODE) {
				case Constants.MODE_FREESTYLE: // in Freestyle..
					worldControl.returnCounterToBoard(PLAYER_1); // a player 1 counter comes back
					break;

				case Constants.MODE_TARGET: // in TargetMode, return a counter of the player who pocketed one
					if (p1_count > 0) { 
						worldControl.returnCounterToBoard(PLAYER_1);
					} else {
						worldControl.returnCounterToBoard(PLAYER_2);
					}
					break;
				}
			} 
		}

		// A foul returns one pocketed counter, player 1 first; nothing returns if both colors
		// still have all 9 on the board.
		if (isFoulCommitted) {
			if (!isHelpMode) {
				if (p1_left < COUNTERS_PER_COLOR) {
					worldControl.returnCounterToBoard(PLAYER_1);
				} else if (p2_left < COUNTERS_PER_COLOR) {
					worldControl.returnCounterToBoard(PLAYER_2);
				}
			}
		} else { // my strike was successful, test if the game is over
			// The game ends only when no counters are left, the queen is captured and the last
			// strike was not a foul.
			if (p1_left == 0 && p2_left == 0 && isQueenCaptured) {
				boardListener.endGameWithStatus(Constants.END_STATUS_SUCCESS);
				return;
			}
		}


		/* post this result games where multiple carrom shots may be taken ..
		   .. if you are the only player playing */
		if (GAME_MODE == Constants.MODE_TARGET) {
			boardListener.testEndInTargetMode();
		}

		// Help mode loops: once player 1's counters are gone, the demo board is set up again.
		if (isHelpMode && p1_left == 0) {
			resetForHelp();
		}

	}

	/**
	 * returns RESULT of the strike result in AI Mode
	 */
	protected int processAIModeStrikeResult() {
		boolean[] strikeResults = worldControl.getStrikeData();
		int p1_count = 0, p2_count = 0;

		/* find out counters pocketed for each player during the strike */
		for (int i = 0; i < TOTAL_COUNTERS; i++) {
			if (i >= INDEX_P1_START && i <= INDEX_P1_END) {
				if (strikeResults[i])
					p1_count++;
			}

			if (i >= INDEX_P2_START && i <= INDEX_P2_END) {
				if (strikeResults[i])
					p2_count++;
			}
		}

		/* counters left for each player */
		int p1_left = worldControl.getActiveCountersForColor(PLAYER_1);
		int p2_left = worldControl.getActiveCountersForColor(PLAYER_2);

		final boolean isFoulCommitted = strikeResults[Board.INDEX_STRIKER];
		final boolean isQueenPocketed = strikeResults[Board.INDEX_QUEEN];

		// Clearing the opponent's last counter loses at once, before any queen rule is applied.
		if (currentTurn == Constants.PLAY_HUMAN && p2_left == 0) {
			return Constants.RESULT_AI_MATCH_DEVICE_WINS;
		} else if (currentTurn == Constants.PLAY_AI && p1_left == 0) {
			return Constants.RESULT_AI_MATCH_HUMAN_WINS;
		}

		/* process queen issues */
		if (!isQueenCaptured) {
			if (isQueenLocked) {
				// A locked queen is covered only by a counter of the current player's own color.
				if (currentTurn == Constants.PLAY_HUMAN) {
					if (p1_count > 0) {
						isQueenCaptured = true; // queen is now captured
						boardListener.postEvent(Constants.EVENT_HUMAN_QUEEN_CAPTURE);
						boardListener.allotQueenToPlayer(PLAYER_1);
					} else {
						returnQueenToBoard();
					}
				} else {
					if (p2_count > 0) {
						isQueenCaptured = true;
						boardListener.postEvent(Constants.EVENT_DEVICE_QUEEN_CAPTURE);
						boardListener.allotQueenToPlayer(PLAYER_2);
					} else {
						returnQueenToBoard();
					}
				}
			} else if (isQueenPocketed) {
				// The queen is locked first, then captured at once if the same strike also
				// pocketed one of the player's own counters.
				isQueenLocked = true;
				if (currentTurn == Constants.PLAY_HUMAN && p1_count > 0) {
					isQueenCaptured = true;
					boardListener.postEvent(Constants.EVENT_HUMAN_QUEEN_CAPTURE);
					boardListener.allotQueenToPlayer(PLAYER_1);
				}
				if (currentTurn == Constants.PLAY_AI && p2_count > 0) {
					isQueenCaptured = true;
					boardListener.postEvent(Constants.EVENT_DEVICE_QUEEN_CAPTURE);
					boardListener.allotQueenToPlayer(PLAYER_2);
				}
			} else {
				// The queen is still on the board and the current player has no counters left, so
				// one returns so that the queen can still be covered.
				if ( currentTurn == Constants.PLAY_HUMAN && p1_left == 0) {
					worldControl.returnCounterToBoard(PLAYER_1);
				} else if( currentTurn == Constants.PLAY_AI && p2_left == 0 ) {
					worldControl.returnCounterToBoard(PLAYER_2);
				}
			}
		}

		/* ..then process the strike result */
		if (isFoulCommitted) { // if you commit a foul, return the counters
			if (currentTurn == Constants.PLAY_HUMAN) {
				if (p1_left < COUNTERS_PER_COLOR) {
					worldControl.returnCounterToBoard(PLAYER_1);
				}
			} else {
				if (p2_left < COUNTERS_PER_COLOR) {
					worldControl.returnCounterToBoard(PLAYER_2);
				}
			}
		} else if (isQueenCaptured) { // my strike was successful, test if the game is over
			if (p1_left == 0 && currentTurn == Constants.PLAY_HUMAN) {
				return Constants.RESULT_AI_MATCH_HUMAN_WINS;
			} else if (p2_left == 0 && currentTurn == Constants.PLAY_AI) {
				return Constants.RESULT_AI_MATCH_DEVICE_WINS;
			}
		}

		/* hand over result of processing AI strike result */
		if (currentTurn == Constants.PLAY_HUMAN && p1_count > 0) { // is a player a winner ?
			return Constants.RESULT_CONTINUE_PRESENT_TURN;
		} else if (currentTurn == Constants.PLAY_AI && p2_count > 0) {
			/* log a CPU SCORES event */
			boardListener.postEvent(Constants.EVENT_DEVICE_SCORES);
			return Constants.RESULT_CONTINUE_PRESENT_TURN;
		} else if (isQueenCaptured == false && isQueenLocked == true) {
			return Constants.RESULT_CONTINUE_PRESENT_TURN;
		} else {
			return Constants.RESULT_CHANGE_TURN;
		}
	}

	/**
	 * Begin an AI shot
	 */
	protected void beginAIMove() {
		/* set initial conditions */
		worldControl.resetStrikerForAI();
		updateCounterViews();

		boardListener.resetAIStriker();
		boardListener.postEvent(Constants.EVENT_DEVICE_TURN);

		isEvaluatingStrike = true;
		shouldCancelTask = false;

		// The search runs off the UI thread.
		new AIManager().execute();
	}

	/**
	 *  Initiate an AI strike with the given vel
	 */
	protected void initiateAIStrikeWithVel(float avx, float avy) {
		worldControl.prepareForStrike();
		worldControl.setStrikerMKSVelocityTo(avx, avy);
		isStrikeUnderway = true;
		// Clearing the flag lets updateBoard step the world again.
		isEvaluatingStrike = false;
	}

	/**
	 * return queen to board
	 */
	protected void returnQueenToBoard() {
		worldControl.returnCounterToBoard(QUEEN);
		isQueenLocked = false;
		isQueenCaptured = false;
	}


	/**
	 * reset the striker to its starting place
	 */
	protected void resetStriker() {
		worldControl.resetStriker();
		updateCounterViews();
		isStrikeUnderway = false;
		isEvaluatingStrike = false;

		final Point s_position = worldControl.getCenterForBodyIndex(INDEX_STRIKER);
		// Striker position as a percent along the guide, e.g. MIN 100, MAX 540 and x 320 give 50.
		final float progress = ( (float) (s_position.x - MIN_STRIKER_X)) / (MAX_STRIKER_X - MIN_STRIKER_X)  * 100;
		boardListener.resetStriker((int)progress);
	}

	/**
	 * update everything on the board
	 */
	protected void updateCounterViews() {
		for (int i = 0; i < TOTAL_COUNTERS; i++) {
			Point counterCenter;
			if (worldControl.isBodyActive(i)) {
				counterView[i].setVisibility(View.VISIBLE);
				counterCenter = worldControl.getCenterForBodyIndex(i);
				int radius = (i == INDEX_STRIKER ? WorldControl.STRIKER_RADIUS : WorldControl.COUNTER_RADIUS );
				counterView[i].setX(counterCenter.x - radius);
				counterView[i].setY(counterCenter.y - radius);
			} else {
				counterView[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * get the striker center
	 */
	protected Point getStrikerCenter() {
		return worldControl.getCenterForBodyIndex(INDEX_STRIKER);
	}

	/**
	 * set striker position to lie between striker guides (if any)
	 */
	protected void placeStrikerAtProgressLevel(final float progressLevel) {
		// Placement is ignored while the striker is moving.
		if(!isStrikeUnderway){
			worldControl.placeStrikerAtProgressLevel(progressLevel);
			updateStrikerView();
		}
	}

	/**
	 * adjust striker to nearest position between striker guides
	 */
	protected void adjustStriker() {
		worldControl.adjustStrikerPlacement();
		updateStrikerView();
	}

	/**
	 * shift striker by suitable amount
	 */
	protected void shiftStrikerByAmount(final int shift) {
		worldControl.shiftStrikerByAmount(shift);
		updateStrikerView();
	}

	/**
	 * update image view for striker
	 */
	protected void updateStrikerView() {
		final Point counterCenter = worldControl.getCenterForBodyIndex(Board.INDEX_STRIKER);

		// The world gives centers but views are placed by their top-left corner, hence the radius
		// offset.
		counterView[Board.INDEX_STRIKER].setX( counterCenter.x - WorldControl.STRIKER_RADIUS);
		counterView[Board.INDEX_STRIKER].setY( counterCenter.y - WorldControl.STRIKER_RADIUS);

		if(worldControl.isBodyActive(Board.INDEX_STRIKER))
		{
			counterView[Board.INDEX_STRIKER].setVisibility(View.VISIBLE);
		}
		else
		{
			counterView[Board.INDEX_STRIKER].setVisibility(View.INVISIBLE);
		}
	}

	/* method of the WorldEventListener */
	/**
	 * what should we do when a counter is pocketed?
	 */
	@Override
	public void counterPocketedAt(final int counterIndex, final int center_x, final int center_y) {
		/* play a sound as well */
		if(counterIndex == Board.INDEX_STRIKER) {
			AudioManager.playAudio(AudioManager.SOUND_FOUL);
		}else {
			AudioManager.playAudio(AudioManager.SOUND_POCKET);
		}
		/* post this event to the player */
		boardListener.counterPocketed(counterIndex, center_x, center_y);
	}

	/**
	 * inititate a user strike
	 */
	protected void beginStrikeWithVelocity(final float vx, final float vy)
	{
		worldControl.prepareForStrike();
		worldControl.setStrikerVelocityTo(vx, vy);
		isStrikeUnderway = true;
	}

	/**
	 * count number of active counters for a player
	 */
	protected int getCounterCountForColor(final int colorIndex) {
		return worldControl.getActiveCountersForColor(colorIndex);
	}

	/**
	 * get the number of target shots
	 */
	protected int getTargetShots() {
		return worldControl.getTargetShots();
	}

	/**
	 * set the number of target shots
	 */
	protected void setTargetShots(final int targetShots) {
		worldControl.setTargetShots(targetShots);
	}

	private class AIManager extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			worldControl.determineAIMove();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// Cancellation is checked here, and again when the delayed strike fires.
			if (!shouldCancelTask) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						updateStrikerView();
					}});

				// The AI strike fires 1200 ms after the striker view moves.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Reads the velocity that determineAIMove left in bestVelX and bestVelY.
						if (!shouldCancelTask) {
							initiateAIStrikeWithVel(worldControl.bestVelX, worldControl.bestVelY);
						}
					}}, 1200);
			}
		}
	}
}
