/*
 * Plain mutable holder for two public ints, room and offsetY, both starting at zero.
 */
package com.game.level;

public class Dimensions {
	public int room = 0;
	public int offsetY = 0;
}
