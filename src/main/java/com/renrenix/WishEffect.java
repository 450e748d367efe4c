package com.renrenix;

import com.b.geometry.Vec2;
import com.game.ScreenConfig;
import com.game.particles.Emitter;
import com.game.particles.EmitterManager;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;

//*******************************************************
// Wish Effect
//*******************************************************

public class WishEffect {

	//*******************************************************
	// Members
	//*******************************************************
	
	private boolean active = false;							// Is the effect active
	private double timer = 2.0;								// The effect timer
	
	private Sprite wishSprite = null;						// The wish sprite (determined by wish level type [1.. 3])
	private Sprite sparkleSprite = null;					// The sparkle animation
	private Sprite circleSprite = null;						// The main circle burst sprite
	
	private Vec2 wishPosition = new Vec2();					// The position of the wish sprite
	private Vec2 sparklePosition = new Vec2();				// The position of the sparkle sprite
	private Vec2 circlePosition = new Vec2();				// The position of the circle sprite
	
	private Emitter emitter = null;							// The particle emitter
	
	
	//*******************************************************
	// Constructor
	//*******************************************************
	
	public WishEffect(int wishLevel)
	{
		// -- Send in wishLevel as an integer (1-3)
		
		// Create the wish sprite
		int imageId = 0;
		
		if(wishLevel == 3)
		{
			imageId = ScreenConfig.getInstance().getDrawableId("wish3");
		}
		if(wishLevel == 2)
		{
			imageId = ScreenConfig.getInstance().getDrawableId("wish2");
		}
		if(wishLevel == 1)
		{
			imageId = ScreenConfig.getInstance().getDrawableId("wish1");
		}
		
		wishSprite = SpriteManager.getInstance().addBitmapSprite(imageId, 0, 0, Integer.MAX_VALUE - 1, new Vec2(1.0f, 1.0f), false);
		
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
		
		//*** Position wish sprites
		
		// Wish sprite
		wishPosition.setX((SpriteManager.getInstance().getWidth() - wishSprite.getWidth()) / 2);
		wishPosition.setY((SpriteManager.getInstance().getHeight() - wishSprite.getHeight()) / 2);
		wishSprite.setPosition(wishPosition);
		
		// Sparkle sprite
		sparklePosition.setX((SpriteManager.getInstance().getWidth() - sparkleSprite.getWidth()) / 2);
		sparklePosition.setY((SpriteManager.getInstance().getHeight() - sparkleSprite.getHeight()) / 2);
		
		// Adjust for low-end mode
		if(ScreenConfig.getInstance().getDensityLevel() == 0) // Low-end mode
		{
			sparklePosition.setX((SpriteManager.getInstance().getWidth() - (sparkleSprite.getWidth() + 10)) / 2);
			sparklePosition.setY((SpriteManager.getInstance().getHeight() - (sparkleSprite.getHeight() + 10)) / 2);
		}
				
		sparkleSprite.setPosition(sparklePosition);
		
		// Circle sprite
		circlePosition.setX((SpriteManager.getInstance().getWidth() - circleSprite.getWidth()) / 2);
		circlePosition.setY((SpriteManager.getInstance().getHeight() - circleSprite.getHeight()) / 2);
		circleSprite.setPosition(circlePosition);
		
		// Show sprites
		sparkleSprite.setVisible(true);
		wishSprite.setVisible(true);
		active = true;
		
		// Particle emitter
		if(ScreenConfig.getInstance().getDensityLevel() != 0) // Normal quality mode
		{
			emitter = EmitterManager.getInstance().createEmitter(wishSprite.getPosition(), ScreenConfig.getInstance().getDrawableId("sparkle"), 5, 
				   -1.0, 180.0f, 5f, 180.0, 5.0, 1.0, 0.5, 15.0, 15.0, 5.0, -1, false, true);
		}
	}
	
		
	//*******************************************************
	// Update
	//*******************************************************
	
	public void update(double delta)
	{
		if(active)
		{
			if(((AnimatedSprite)(sparkleSprite)).isFinished()) // Sparkle effect has finished?
			{
				sparkleSprite.setVisible(false);
				timer -= delta;
				
				if(timer <= 0) // Effect finished
				{
					wishSprite.setVisible(false);
					circleSprite.setVisible(false);
					
					if(ScreenConfig.getInstance().getDensityLevel() != 0)
					{
						emitter.stop(); // Stop emitter
					}
					
					active = false;
				}
				else if(timer <= 1.0) // Burst effect start
				{
					circleSprite.setVisible(true);
				}
			}
		}
	}
	
}
