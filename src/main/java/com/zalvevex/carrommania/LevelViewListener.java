/*
 * Callback that receives the level number of a tapped level button.
 */
package com.zalvevex.carrommania;

public interface LevelViewListener {
	public void beginTargetLevel(int level);
}
