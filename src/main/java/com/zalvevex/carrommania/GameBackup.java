/*
 * Serializable save record for a game in progress, stored under backupFileName; it holds mode, AI
 * level, turn, shot counts, queen flags and one CounterBackup per counter.
 */
package com.zalvevex.carrommania;

import java.io.Serializable;

public class GameBackup implements Serializable
{
	private static final long serialVersionUID = 1L;
	protected static final String backupFileName = "CarromGame.ser";
	
	protected int 				bkGameMode, bkAILevel; 
	protected int 				bkCurrentTurn, 
								bkShotsTaken, bkTargetShots, bkCurrentTargetLevel;
	protected boolean 			bkIsQueenLocked, bkIsQueenCaptured;

	/* backup array structure for counter info */
	protected CounterBackup[] 	bkCounterData;
	
	public GameBackup() {
		// 19 slots cover indices 0..18, which excludes the striker at 19; each slot is pre-tagged
		// with its own Board index.
		bkCounterData = new CounterBackup[Board.NON_STRIKER_COUNTERS];
		for (int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {
			bkCounterData[i] = new CounterBackup();
			bkCounterData[i].counterIndex = i;
		}
	}
}
