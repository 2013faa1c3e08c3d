/*
 * Tests whether a point lies inside a pocket by comparing its squared distance from the stored
 * center with the shared RADIUS_SQUARED, so no square root is taken.
 */
package com.zalvevex.carrommania;

public class PocketCircle {
	
	protected static float POCKET_RADIUS;
	protected static float RADIUS_SQUARED;
	
	protected float centerX;
	protected float centerY;

	public PocketCircle(float c_x, float c_y) {
		centerX = c_x;
		centerY = c_y;
	}
	
	protected boolean containsPoint(float x, float y, float radius) {
		
		float d_x = x - centerX;
		float d_y = y - centerY;
		
		return ((d_x*d_x + d_y*d_y) <= RADIUS_SQUARED);
	}
}
