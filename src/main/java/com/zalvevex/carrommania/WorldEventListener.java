/*
 * Callback giving the position and type of a counter that was just pocketed.
 */
package com.zalvevex.carrommania;

public interface WorldEventListener {
	public void counterPocketedAt(int xPos, int yPos, int mCounterType);
}
