/*
 * Holds room and platform indices, both starting at zero, and a Vec2.
 */
package com.game.level;

import com.b.geometry.Vec2;

public class Cursor {

	public int room = 0;

	public int platform = 0;

	Vec2 buffer = new Vec2();

}
