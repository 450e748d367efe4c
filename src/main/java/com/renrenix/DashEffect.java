/*
 * Shows a dash graphic centred on screen with a sparkle and a fading circle. The constructor
 * creates all three sprites and centres them, start() resets and shows them, and update(delta)
 * must then be called every frame. While the sparkle animation runs, nothing changes. After the
 * sparkle finishes, the dash flashes until fadeTimer runs out, then shrinks each frame until its x
 * scale reaches 0.2, and finally the dash and circle are hidden. update casts sparkleSprite to
 * AnimatedSprite, so that sprite must be animated.
 */
package com.renrenix;

import com.b.geometry.Vec2;
import com.game.ScreenConfig;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;

//********************************************************************************
//** Dash Effect
//********************************************************************************

public class DashEffect {

	//********************************************************************************
	//** Members
	//********************************************************************************
	
	private boolean active = false; 						// Is this effect active (onscreen/updating)?
	/**
	 * Counts down from 1.0 during the flash phase and is clamped to exactly 0.0, so update can
	 * test it with ==.
	 */
	private double fadeTimer = 1.0;							// Fade timer
	
	private Sprite dashSprite = null;						// The dash sprite
	private Sprite sparkleSprite = null;					// The sparkle sprite
	private Sprite circleSprite = null;						// Circle sprite
	
	/**
	 * Stored so that start() can put the dash back at its centred spot after a previous run has
	 * moved it.
	 */
	private Vec2 dashPosition = new Vec2();					// The dash start position
	private Vec2 sparklePosition = new Vec2();				// The sparkle position
	private Vec2 circlePosition = new Vec2();				// The circle position
	
	
	//********************************************************************************
	//** Constructor
	//********************************************************************************
	
	public DashEffect()
	{
		// The dash is a single bitmap created at depth Integer.MAX_VALUE - 1, the same depth as
		// the sparkle and circle.
		dashSprite = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("dash_now"), 
				0, 0, Integer.MAX_VALUE - 1, new Vec2(1.0f, 1.0f), false);
		
		// Get sparkle sprite
		if(ScreenConfig.getInstance().getDensityLevel() == 0) // Low-end mode
		{
			sparkleSprite = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_effect"), 2, 3, 6,
					15.0, 1.0, false, Integer.MAX_VALUE - 1, new Vec2(1.0f, 1.0f), false);
		}
		else
		{
			sparkleSprite = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("sparkle_effect"), 2, 3, 6,
					15.0, 1.0, false, Integer.MAX_VALUE - 1, new Vec2(1.0f, 1.0f), false);
		}
		
		// Get circle sprite
		if(ScreenConfig.getInstance().getDensityLevel() == 0) // Low-end mode
		{
			circleSprite = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("white_circle_fade"), 1, 4, 4,
					4.0, 1.0, false, Integer.MAX_VALUE - 1, new Vec2(1.0f, 1.0f), false);
		}
		else
		{
			circleSprite = SpriteManager.getInstance().addSprite(ScreenConfig.getInstance().getDrawableId("white_circle_fade"), 1, 3, 3,
					3.0, 1.0, false, Integer.MAX_VALUE - 1, new Vec2(1.0f, 1.0f), false);
		}
		
		//*** Position dash sprites
		
		// Dash sprite
		dashPosition.setX((SpriteManager.getInstance().getWidth() - dashSprite.getWidth()) / 2);
		// Centring uses (screen - sprite) / 2, so the sprite's top-left corner sits half the spare
		// space in from each edge.
		dashPosition.setY((SpriteManager.getInstance().getHeight() - dashSprite.getHeight()) / 2);
		dashSprite.setPosition(dashPosition);
		
		// Sparkle sprite
		sparklePosition.setX((SpriteManager.getInstance().getWidth() - sparkleSprite.getWidth()) / 2);
		sparklePosition.setY((SpriteManager.getInstance().getHeight() - sparkleSprite.getHeight()) / 2);
		
		// Adjust for low-end mode
		if(ScreenConfig.getInstance().getDensityLevel() == 0) // Low-end mode
		{
			// Centring as if the sprite were 10 larger gives (screen - w) / 2 - 5, which moves the
			// sparkle 5 left and 5 up in low-end mode.
			sparklePosition.setX((SpriteManager.getInstance().getWidth() - (sparkleSprite.getWidth() + 10)) / 2);
			sparklePosition.setY((SpriteManager.getInstance().getHeight() - (sparkleSprite.getHeight() + 10)) / 2);
		}
				
		sparkleSprite.setPosition(sparklePosition);
		
		// Circle sprite
		circlePosition.setX((SpriteManager.getInstance().getWidth() - circleSprite.getWidth()) / 2);
		circlePosition.setY((SpriteManager.getInstance().getHeight() - circleSprite.getHeight()) / 2);
		circleSprite.setPosition(circlePosition);
		
		// Flip the dash graphic
		dashSprite.setFlipped(true);
	}
	
	
	//********************************************************************************
	//** Start the effect
	//********************************************************************************
	
	public void start()
	{
		// Restarting resets the timer, scale and position, so a finished effect can be replayed
		// with the same sprites.
		fadeTimer = 1.0;
		active = true;
		
		// Reset and show sparkle
		sparkleSprite.reset();
		// The circle is shown here together with the sparkle, and stays visible through the flash
		// and shrink until the effect ends.
		sparkleSprite.setVisible(true);
		
		// Reset and show circle
		circleSprite.reset();
		circleSprite.setVisible(true);
		
		// Show dash sprite 
		dashSprite.setScale(new Vec2(1.0f, 1.0f));
		dashSprite.setPosition(dashPosition);
		dashSprite.setVisible(true);
	}
	
	
	//********************************************************************************
	//** Update
	//********************************************************************************
	
	public void update(double delta)
	{
		if(active)
		{
			// Until the sparkle animation reports finished, update changes nothing, and the dash
			// simply stays visible.
			if(((AnimatedSprite)(sparkleSprite)).isFinished()) // Sparkle effect has finished?
			{
				sparkleSprite.setVisible(false);
				
				if(fadeTimer == 0) // Effect should be moving?
				{
					// Show dash
					dashSprite.setVisible(true);
					
					// *** Animate it shrinking
					
					// Sprite scale
					Vec2 spriteScale = new Vec2();
					spriteScale.copyFrom(dashSprite.getScale());
					// The shrink step is per call and does not use delta, so its length depends on
					// frame count: from 1.0 it takes about 16 calls to reach 0.2.
					spriteScale.subtract(0.05f, 0.05f);
					dashSprite.setScale(spriteScale);
					
					// Position
					Vec2 spritePos = new Vec2();
					spritePos.copyFrom(dashSprite.getPosition());
					// Moves the top-left corner 0.1 right and down each frame while the sprite
					// shrinks.
					spritePos.translate(0.1f, 0.1f);
					dashSprite.setPosition(spritePos);
					
					// Has the dash effect finished?
					if(dashSprite.getScale().getX() <= 0.2f)
					{
						active = false;
						circleSprite.setVisible(false);
						dashSprite.setVisible(false);
					}	
				}
				else // Flash the dash sprite
				{
					// Subtracting delta can push fadeTimer below zero; the clamp below turns that
					// into exactly 0.
					fadeTimer -= delta;
					
					// Flash the dash sprite
					if(((int)(fadeTimer * 10) % 10) % 4 <= 1)
					{
						dashSprite.setVisible(true);
					}
					else
					{
						dashSprite.setVisible(false);
					}
					
					if(fadeTimer <= 0.0)
					{
						fadeTimer = 0.0;
					}
				}
			}
		}
	}
	
}
