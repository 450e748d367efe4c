/*
 * Publishes three int codes, set to 0, 1 and 2 at class load.
 */
package com.game.sprite2;

public class Anchor {

	public static int LEFT;
	public static int CENTER;
	public static int RIGHT;
	
	static {
		LEFT = 0;
		CENTER = 1;
		RIGHT = 2;
	}
	
}
