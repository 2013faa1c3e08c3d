/*
 * Serializable snapshot of one counter's position, index and board presence.
 */
package com.zalvevex.carrommania;

import java.io.Serializable;

public class CounterBackup implements Serializable
{
	protected float x, y;
	protected int counterIndex;
	protected boolean isActive;
}
