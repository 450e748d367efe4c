/*
 * Singleton camera that eases a vertical scroll position toward the player and can add a short
 * sway. reset reads the sprite manager, background and player, so they must exist first. Each
 * update closes the gap to the player's Y, ramps up speed while vertical velocity is positive,
 * clamps against a limit from the level width, applies sway and rebuilds the visible rectangle
 * from the negated position.
 */
package com.runner.camera;

import android.graphics.Rect;

import com.b.geometry.Vec2;
import com.game.level.Background;
import com.game.sprite2.SpriteManager;
import com.runner.player.UnicornPlayer;

public class ScrollController 
{
	private static ScrollController instance = null;
	private Vec2 offset = new Vec2();
	public Vec2 position = new Vec2();
	private boolean animating = false;
	private double elapsed = 0;
	private double angle = 0;
	private double velocity = 0;
	private double acceleration = 0;
	private Rect bounds = new Rect();
	/**
	 * Position Y is never allowed below -scrollLimit after the follow step.
	 */
	private int scrollLimit = 0;
	private final double scrollFactor = 1.0;
	private final double angleVelocity = 100;
	private final double waveScaleFactor = 8;
	private final double heightModifier = 2;
	private final double accelerationFactor = .25;
	private final double accelerationScale = 6;
	private final double velocityScale = 2;
		
	private ScrollController()
	{			
		reset();
	}
	
	public static ScrollController getInstance()
	{
		if(instance == null)
		{
			instance = new ScrollController();
		}
		
		return instance;
	}
	
	public void reset()
	{
		// The anchor sits at half the screen height, and the starting position is anchor minus
		// player position.
		offset.setPosition(0, SpriteManager.getInstance().getHeight() / 2);			
		position = new Vec2();
		position.copyFrom(offset);
		position.subtractVector(UnicornPlayer.getInstance().getPosition());
		
		velocity = 0;
		acceleration = 0;			
		animating = false;
		elapsed = 0;
		angle = 0;
		// For example, width 3000 and height 480 give 3000 - 240 - 480 = 2280.
		scrollLimit = Background.getInstance().getLevelWidth() - SpriteManager.getInstance().getHeight() / 2 - SpriteManager.getInstance().getHeight();
		bounds.set(SpriteManager.getInstance().getClipRect());
	}
	
	public void update(double dt)
	{					
		if(UnicornPlayer.getInstance().getState() != UnicornPlayer.DEAD_STATE && UnicornPlayer.getInstance().getState() != UnicornPlayer.DYING_STATE)				
		{
			double playerY = UnicornPlayer.getInstance().getPosition().getY();
			// The gap is zero when player Y plus position Y equals the anchor Y.
			double distance = offset.getY() - playerY  - position.getY();
						
			// Velocity grows by 2 and acceleration by 0.25 up to 6 on each such frame, so the
			// follow speeds up the longer this lasts.
			if(UnicornPlayer.getInstance().getVerticalVelocity() > 0 && UnicornPlayer.getInstance().getState() != UnicornPlayer.DASHING_STATE)
			{
				velocity += velocityScale;					
				distance -= velocity;
				
				acceleration += accelerationFactor;
				
				if(acceleration >= accelerationScale)
				{
					acceleration = accelerationScale;
				}
					
				// On the first such frame a gap of 100 becomes (100 - 2) * 0.25 * dt.
				distance *= acceleration;				
				distance *= dt;
			}
			else
			{				
				// The ramp restarts, and a gap of 100 at dt 0.016 closes by 100 * 1 * 2 * 0.016 =
				// 3.2.
				velocity = 0;
				acceleration = 0;					
				distance *= scrollFactor;
				distance *= heightModifier;
				distance *= dt;							
			}
			
			position.translate(0, distance);
												
			if(position.getY() < -scrollLimit)
			{				
				position.setY(-scrollLimit);
			}
		}
		
		// Sway runs in every state, including dead and dying.
		updateSway(dt);
		
		bounds = new Rect((int)-position.getX(), (int)-position.getY(), SpriteManager.getInstance().getWidth() + (int)-position.getX(), SpriteManager.getInstance().getHeight() + (int)-position.getY());					
	}
	
	/**
	 * Each call adds 100 degrees, wraps to 0 at 360 and stops once more than 1 second of dt has
	 * built up.
	 */
	public void updateSway(double dt)
	{
		if(animating)
		{
			elapsed += dt;
			
			if(elapsed > 1.0)
			{
				animating = false;
				elapsed = 0;
				angle = 0;
			}
			else
			{
				angle += angleVelocity;
				
				if(angle >= 360)
				{
					angle = 0;
				}
				
				double curAngle = angle % 360;
				
				// past 180 degrees the angle turns negative
				if(curAngle >= 180)
				{
					// For example, 200 becomes -20, giving sin(-20°) * 8 ≈ -2.7.
					curAngle = -(curAngle - 180);
				}
				
				double swayAngle = Math.toRadians(curAngle);
				Vec2 offsetPosition = new Vec2();
				
				if(UnicornPlayer.getInstance().getState() == UnicornPlayer.DYING_STATE)
				{
					offsetPosition.setPosition((float)(Math.sin(swayAngle) * waveScaleFactor), (float)(Math.sin(swayAngle) * waveScaleFactor));
				}
				else
				{
					offsetPosition.setPosition(0, (float)(Math.sin(swayAngle) * waveScaleFactor));
				}
				
				// The offset is added to position itself, so each step accumulates instead of
				// being undone next frame.
				position.addVector(offsetPosition);
			}
		}
	}
	
	public Vec2 getPosition()
	{
		return position;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException(); 
	}
	
	public void startSway()
	{
		animating = true;
	}
	
	public Rect getBounds()
	{		
		return bounds;
	}		
	
	/**
	 * Unlike reset, this leaves offset, scrollLimit and bounds unchanged.
	 */
	public void halt()
	{
		position.setPosition(0, 0);
		velocity = 0;
		acceleration = 0;
		animating = false;
		elapsed = 0;
		angle = 0;		
	}
}
