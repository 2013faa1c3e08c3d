/*
 * Collects the app's shared codes: preference and backup key strings, game modes, AI levels,
 * sign-in states, board events, end statuses and AI-match results. Board compares its static
 * GAME_MODE with the MODE_ values and flips turns with 1 - currentTurn, which works only because
 * PLAY_HUMAN is 0 and PLAY_AI is 1. Besides the final codes, a few plain static fields
 * (PLAY_COUNT, the screen size, BK_FREESTYLE_SHOTS, hasRated, isFirstTime) hold mutable state that
 * other classes share.
 */
package com.zalvevex.carrommania;

public class Constants 
{

	/* game state constants */
	protected static final String Key_game_state = "CarromGameState";
	protected static final int GS_NEW_MATCH = 0;
	protected static final int GS_MATCH_UNDERWAY = 1;

	/* game mode constants */
	protected static final String Key_game_mode = "CarromGameMode";
	/**
	 * These are the values Board.GAME_MODE takes; AI mode sends strike results through
	 * processAIModeStrikeResult, and the other modes use processStrikeResult.
	 */
	protected static final int MODE_FREESTYLE = 0;
	protected static final int MODE_AI = 1;
	protected static final int MODE_TARGET = 2;	

	/* play count constants */
	protected static final String Key_play_count = "CarromPlayCount";
	/**
	 * Not final, so this works as a shared counter, not a fixed code.
	 */
	protected static int PLAY_COUNT = 0;

	/* AI Level Key and constants */
	protected static final int	AI_NOVICE = 0, AI_MEDIUM = 1, AI_EXPERT = 2;
	protected static final String Key_ai_level = "CarromAILevel";

	/* signin state constants and Key */
	protected static final String Key_sign_in_state = "CarromSignIn";
	protected static final int SI_NOT_SIGNED_IN = 0, 
			SI_SIGNED_IN = 1, SI_SIGNED_OUT = 2;

	/* screen height and width */
	protected static int SCREENHEIGHT = 0, SCREENWIDTH = 0;

	/* play mode constants */
	protected static final int	PLAY_HUMAN = 0, PLAY_AI = 1;

	/* constants for backup keys */
	protected static final String Key_levels_cleared = "CarromLevelCleared";
	protected static final String Key_hasRated = "CarromHasRated";
	protected static final String Key_isFirstTime = "CarromIsFirstTime";
	protected static final String Key_is_audio = "CarromAudioKey";
	
	protected static final String Bk_key_freestyle_shots = "FSShots";
	protected static int BK_FREESTYLE_SHOTS = 0;
	protected static boolean hasRated = false;
	protected static boolean isFirstTime;
	
	/* board events to player constants */
	protected static final int EVENT_HUMAN_TURN = 0;
	/**
	 * Board passes these to BoardEventListener.postEvent.
	 */
	protected static final int EVENT_DEVICE_TURN = 1;
	protected static final int EVENT_DEVICE_SCORES = 2;
	protected static final int EVENT_DEVICE_QUEEN_CAPTURE = 4;
	protected static final int EVENT_HUMAN_QUEEN_CAPTURE = 5;

	/* board end status constants */
	protected static final int END_STATUS_SUCCESS = 0;
	protected static final int END_STATUS_FAILURE = 1;
	/**
	 * Board.updateBoard maps the AI-match results onto these two statuses for endGameWithStatus.
	 */
	protected static final int END_STATUS_HUMAN_WINS = 2;
	protected static final int END_STATUS_DEVICE_WINS = 3;

	/* board ai match evaluation results */
	protected static final int RESULT_AI_MATCH_HUMAN_WINS = 0;
	protected static final int RESULT_AI_MATCH_DEVICE_WINS = 1; 
	/**
	 * Board.updateBoard switches on these four results; change-turn flips currentTurn, and
	 * continue keeps it.
	 */
	protected static final int RESULT_CHANGE_TURN = 3;
	protected static final int RESULT_CONTINUE_PRESENT_TURN = 4; 
}
