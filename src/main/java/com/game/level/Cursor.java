package com.game.level;

import com.b.geometry.Vec2;

public class Cursor {

	public int offsetX = 0;

	public int offsetY = 0;

	Vec2 buffer = new Vec2();

}
