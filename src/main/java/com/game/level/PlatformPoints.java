package com.game.level;

import com.b.geometry.Vec2;

/**
 * Spawn and overhang points for one platform, in base-resolution units; Background scales them by
 * 1.4277343750 outside mode 0.
 */
public class PlatformPoints {
	/* vec2 (x,y) whose x is the platform's left overhang when it follows
	  		  another platform */
	public Vec2 position = new Vec2( 0.0f, 0.0f );
	/* vec2 (x,y) whose x, taken from the level width, gives the platform's
	  		  right overhang */
	public Vec2	origin = new Vec2( 0.0f, 0.0f );
	/* 2 vec2 (x,y) coordinates of points relative to upper left of texture
	   		  where the stars can spawn */
	public Vec2 starPoints[] = { new Vec2( 0.0f, 0.0f ), new Vec2( 0.0f, 0.0f ) };
	/* 2 vec2(x,y) coordinates of points where the fairy can spawn */
	public Vec2 fairyPoints[] = { new Vec2( 0.0f, 0.0f ), new Vec2( 0.0f, 0.0f ) };
}
