package com.game.level;

public class Dimensions {
	public int width = 0;
	public int height = 0;
}
