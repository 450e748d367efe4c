package com.game.level;

public class LevelNode {
	/* associated room texture */
	public int platformIndex = 0;
	/* number of choices for the next level texture */
	public int childCount = 0;
	/* connections to the following nodes */
	public Dimensions children[] = { new Dimensions(), new Dimensions(),
			new Dimensions(), new Dimensions(), new Dimensions(),
			new Dimensions(), new Dimensions(), new Dimensions() };
	
}
