package com.game.level;

public class Dimensions {
	public int offsetX = 0;
	public int offsetY = 0;
}
