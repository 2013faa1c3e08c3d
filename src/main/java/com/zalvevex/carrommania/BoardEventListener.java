package com.zalvevex.carrommania;

/**
 * Board's host implements these callbacks. resetStriker gets a level of 0..100, as a percent along
 * the striker guide.
 */
public interface BoardEventListener {
	/* what to do if a counter is pocketed?
	 * 
	 * @param     counterIndex    the index of the counter pocketed
	 * @param     center_x        X-center of the counter when pocketed
	 * @param     center_y       	Y-center of the counter when pocketed
	 */
	public void counterPocketed(int counterIndex, int center_x,
			int center_y);

	/* what to do if the queen is allotted to player?
	 * 
	 * @param    playerIndex    the index of player who got the queen
	 */
	public void allotQueenToPlayer(int playerIndex);

	/* what to do when an event is posted
	 * 
	 * @param    eventCode    one of the EVENT_ constants
	 */
	public void postEvent(int eventCode);

	/* what to do if the game should end?
	 * 
	 * @param    status    one of the END_STATUS_ constants
	 */
	public void endGameWithStatus(int status);

	/* signal view to reset the striker progress level
	 * 
	 * @param    level    progress level
	 */
	public void resetStriker(int level);

	/* signal view to reset for AI mode
	 * 
	 */
	public void resetAIStriker();

	/* check if the current shot should be end
	 * 
	 */
	public void testEndInTargetMode();
}
