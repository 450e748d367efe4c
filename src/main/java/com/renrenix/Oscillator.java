/*
 * Shakes a sprite by toggling it between the position it had at construction and that position
 * plus a fixed offset. Each step call makes one move, and each return home counts one step; once
 * maxSteps is reached, stop clears the running flag and puts the sprite home. step does not check
 * the running flag, so callers gate it with isRunning.
 */
package com.renrenix;

import com.b.geometry.Vec2;
import com.game.sprite2.Sprite;

//** Oscillator
//***************************************************

public class Oscillator {

	//***************************************************
	//** Members
	//***************************************************
	
	private Sprite sprite;
	/**
	 * Home position, read once from the sprite when the oscillator is built.
	 */
	private float originX;
	private float originY;
	private float offsetX;
	private float offsetY;
	private int maxSteps;
	private int stepCount;
	private boolean running;
	private boolean atOrigin;
	
	
	//***************************************************
	//** Constructor/destructor
	//***************************************************
	
	public Oscillator(Sprite spriteToUse, int beginOffsetX, int beginOffsetY, int numSteps)
	{
		sprite = spriteToUse;
		originX = sprite.getPosition().getX();
		originY = sprite.getPosition().getY();
		
		offsetX = (float)beginOffsetX;
		offsetY = (float)beginOffsetY;
		
		maxSteps = numSteps;
		stepCount = 0;
		
		running = false;
		atOrigin = true;
	}
	
	
	//***************************************************
	//** Start
	//***************************************************
	
	public void start()
	{
		running = true;
	}
	
	
	//***************************************************
	//** Stop 
	//***************************************************
	
	public void stop()
	{
		running = false;
		reset();
	}
	
	
	//***************************************************
	//** Step
	//***************************************************
	
	public void step()
	{
		// From home, jump to the offset; from the offset, go home and count a finished round trip.
		if(atOrigin == true) // Move to offset
		{
			sprite.setPosition(new Vec2(originX + offsetX, originY + offsetY));
		}
		else // Move to origin
		{
			sprite.setPosition(new Vec2(originX, originY));
			stepCount++;
		}
		
		atOrigin = !atOrigin;
		
		// With numSteps 2, calls go offset, home (count 1), offset, home (count 2), then stop;
		// numSteps 0 stops on the first call, which leaves the sprite home again.
		if(stepCount == maxSteps)
		{
			stop();
		}
	}
	
	
	//***************************************************
	//** Is running
	//***************************************************
	
	public boolean isRunning()
	{
		return running;
	}
	
	
	//***************************************************
	//** Reset
	//***************************************************
	
	public void reset()
	{
		// Restores the starting state so a later start runs a full cycle from home.
		atOrigin = true;
		stepCount = 0;
		sprite.setPosition(new Vec2(originX, originY));
	}
	
	
	//***************************************************
	//** Release
	//***************************************************
	
	public void release()
	{
		// Drops the sprite reference; step and reset both use the sprite, so neither can be called
		// afterwards.
		sprite = null;
	}
	
}
