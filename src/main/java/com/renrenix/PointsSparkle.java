package com.renrenix;

import com.AldeBex.R;
import com.b.geometry.Vec2;
import com.runner.camera.ScrollController;
import com.game.ScreenConfig;
import com.game.audio.SoundManager;
import com.game.particles.Emitter;
import com.game.particles.EmitterManager;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.NumberSprite;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;

//***************************************************
//** Points Sparkle effect
//***************************************************

public class PointsSparkle {

	//***************************************************
	//** Members
	//***************************************************
	
	private boolean faerie = false; 					// Is this a faerie points sparkle?
	private int points = 0;								// The amount of points scored
	private Vec2 origin = new Vec2(); 					// The starting position
	
	private boolean active = false; 					// Is the effect active (moving)?
	private double timer = 1.0;							// An adjustable timer
	
	private NumberSprite pointsText = null; 			// Points text
	private Sprite sparkleSprite = null;				// The sparkle animation
	private Sprite gradientSprite = null;				// The gradient sprite
	private Sprite circleSprite = null;					// The circle sprite, flashes on finish
	private Emitter emitter = null;						// The particle emitter
	
	private boolean soundPlayed = false;				// Has the sound effect been played?
	
	//*** Non-active variables
	private Vec2 targetPosition = new Vec2(); 			// The position the effect moves toward
	private Vec2 textOffset = new Vec2();				// The offset of the sprite to the text
	private Vec2 circleOffset = new Vec2();				// The offset for the circle sprite
	private Vec2 shownScroll = new Vec2();				// The scroll position when the effect was shown
	
	
	//***************************************************
	//** Constructor
	//***************************************************
	
	public PointsSparkle()
	{
		// Draw order: the text uses Integer.MAX_VALUE so it sits above the sparkle and circle
		// (MAX_VALUE - 1), which sit above the gradient (MAX_VALUE - 2).
		pointsText = (NumberSprite)(SpriteManager.getInstance().addNumberSprite(Integer.MAX_VALUE, new Vec2(1.0f, 1.0f), false));
		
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
		
		// Flip sprites
		sparkleSprite.setFlipped(true);
		circleSprite.setFlipped(true);
		
		// Gradient sprite
		gradientSprite = SpriteManager.getInstance().addBitmapSprite(ScreenConfig.getInstance().getDrawableId("score_gradient"), 0, 0, Integer.MAX_VALUE - 2,
				new Vec2(1.0f, 1.0f), false);
		gradientSprite.setFlipped(true);
		
		// Emitter
		if(ScreenConfig.getInstance().getDensityLevel() != 0) // Normal quality mode
		{
			emitter = EmitterManager.getInstance().createEmitter(origin, ScreenConfig.getInstance().getDrawableId("sparkle"),
													5, -1.0, 180.0f, 2f, 160.0, 20.0, 1.0, 0.5, 15.0, 0.0, 5.0, -1, false, false);
			
			// The emitter exists only outside low-end mode, so every later use repeats the density
			// check. It is created stopped and only started by show.
			emitter.stop();
		}
		
		// Target position at the screen centre
		targetPosition.setPosition(SpriteManager.getInstance().getWidth() / 2, SpriteManager.getInstance().getHeight() / 2);
	}
	
	
	//***************************************************
	//** Get active?
	//***************************************************
	
	public boolean isActive()
	{
		return active;
	}
	
	
	//***************************************************
	//** Show effect
	//***************************************************
	
	public void show(boolean faerie, int pointValue, Vec2 pos)
	{
		// Set members		
		this.faerie = faerie;
		points = pointValue;
		// origin is the passed Vec2 object itself, so the scroll is added to the caller's vector
		// in place.
		origin = pos;
		// The scroll is copied, so later scrolling cannot change this reference point.
		shownScroll.copyFrom(ScrollController.getInstance().getPosition());
		// origin is now in world coordinates, so it moves with the scrolled scene.
		origin.addVector(shownScroll);
		
		// Set text
		String pointsString = Integer.valueOf(points).toString();
		pointsText.setText(pointsString);
		pointsText.setPosition(origin);
		
		// Set emitter position
		if(ScreenConfig.getInstance().getDensityLevel() != 0) // Normal quality mode
		{
			emitter.setPosition(origin);
		}
		
		// Scale text and sprites
		if(faerie)
		{
			// Scales must be set before the offsets below, because those read the scaled text
			// size.
			pointsText.setScale(new Vec2(0.5f, 0.5f)); 
			sparkleSprite.setScale(new Vec2(0.5f, 0.5f));
			circleSprite.setScale(new Vec2(0.5f, 0.5f));
		}
		else
		{
			pointsText.setScale(new Vec2(1.0f, 1.0f)); 
			sparkleSprite.setScale(new Vec2(1.0f, 1.0f));
			circleSprite.setScale(new Vec2(1.0f, 1.0f));
		}
		
		// Calculate the sprite offset
		textOffset.setPosition((-(sparkleSprite.getWidth() / 2) + ((pointsString.length()  * pointsText.getScaledWidth()) / 2)),
				-(sparkleSprite.getHeight() / 2) + (pointsText.getScaledHeight() / 2));
		
		// This centres the sparkle on the text. Half the text width is length * scaledWidth / 2;
		// for "250" at width 20 that is 30, so a 64-wide sparkle gets x = -32 + 30 = -2. Low-end
		// mode replaces it with 10 px extra padding, giving -37 + 30 = -7.
		if(ScreenConfig.getInstance().getDensityLevel() == 0) // Low-end mode
		{
			textOffset.setPosition((-((sparkleSprite.getWidth() + 10) / 2) + ((pointsString.length()  * pointsText.getScaledWidth()) / 2)),
					-((sparkleSprite.getHeight() + 10) / 2) + (pointsText.getScaledHeight() / 2));
		}
		
		// Set sprite
		Vec2 pos2 = new Vec2();
		pos2.copyFrom(textOffset);
		pos2.addVector(origin);
		sparkleSprite.setPosition(pos2);
		
		// Calculate the circle offset
		circleOffset.setPosition((-(circleSprite.getWidth() / 2) + ((pointsString.length()  * pointsText.getScaledWidth()) / 2)),
				-(circleSprite.getHeight() / 2) + (pointsText.getScaledHeight() / 2));
		
		// Set circle sprite
		pos2 = new Vec2();
		pos2.copyFrom(circleOffset);
		pos2.addVector(origin);
		circleSprite.setPosition(pos2);
		
		// These resets let one instance be shown again after it finishes.
		timer = 1.0;
		active = true;
		soundPlayed = false;
		
		// Hide the sparkle sprite and circle for now
		sparkleSprite.setVisible(false);
		// The sparkle and circle stay hidden until the movement phase ends.
		circleSprite.setVisible(false);
		
		// Show text and gradient
		pointsText.setVisible(true);
		gradientSprite.setVisible(true);
		
		if(ScreenConfig.getInstance().getDensityLevel() != 0) // Normal quality mode
		{
			emitter.start();
		}
	}
	
	
	//***************************************************
	//** Update
	//***************************************************
	
	public void update(double delta)
	{
		if(active)
		{
			if(timer <= 0.0)
			{
				// The timer is clamped at 0 so it cannot keep going negative while waiting for the
				// animation.
				timer = 0.0;
				
				// This assumes addSprite returned an AnimatedSprite.
				if(((AnimatedSprite)(sparkleSprite)).isFinished()) // Stop update
				{
					active = false;
					sparkleSprite.setVisible(false);
					circleSprite.setVisible(false);
					pointsText.setVisible(false);
					gradientSprite.setVisible(false);
					
					// Stop emitter
					if(ScreenConfig.getInstance().getDensityLevel() != 0) // Normal quality mode
					{
						emitter.stop();
					}
				}
				else if(!soundPlayed) // Play the sound once
				{
					// Play sound
					soundPlayed = true;
					
					if(faerie)
					{
						SoundManager.getInstance().playSound(R.raw.pointsfaeriesparkle, false);
					}
					else
					{
						SoundManager.getInstance().playSound(R.raw.pointsstarsparkle, false);
					}
				}
			}
			else // Moving and updating
			{
				timer -= delta;
				
				// Calculate scroll offset
				Vec2 scrollOffset = new Vec2();
				scrollOffset.copyFrom(ScrollController.getInstance().getPosition());
				// This is how far the view has scrolled since show. Adding it to the target keeps
				// the target at the screen centre while the world scrolls.
				scrollOffset.subtractVector(shownScroll);
				
				// Reset target position
				Vec2 target = new Vec2();
				target.copyFrom(targetPosition);
				target.translate(scrollOffset.getX(), scrollOffset.getY());
				
				// Move toward target
				Vec2 direction = new Vec2();
				direction.copyFrom(target);
				direction.subtractVector(origin);
				
				// Apply velocity (2 x direction)
				Vec2 newVelocity = new Vec2();
				// Each frame covers 2 * delta of the remaining gap, which gives an eased approach.
				// At delta 0.016 that is 3.2% per frame; at delta 0.5 or more the step reaches or
				// passes the target.
				newVelocity.setPosition((float)(direction.getX() * 2.0f * delta), (float)(direction.getY() * 2.0f * delta));				
				origin.addVector(newVelocity);
				
				// Set position of text
				pointsText.setPosition(origin);
				
				// Set position of emitter
				if(ScreenConfig.getInstance().getDensityLevel() != 0) // Normal quality mode
				{
					emitter.setPosition(origin);
				}
				
				// Set gradient
				Vec2 gradientPos = new Vec2();
				gradientPos.copyFrom(origin);
				
				if(faerie)
				{
					gradientSprite.setScale(new Vec2(0.5f, 0.5f));
					gradientPos.subtract(gradientSprite.getWidth() / 2.5f, gradientSprite.getHeight() / 4);
				}
				else
				{
					gradientSprite.setScale(new Vec2(0.8f, 0.8f));
					gradientPos.subtract(gradientSprite.getWidth() / 3, gradientSprite.getHeight() / 4);
				}
				
				gradientSprite.setPosition(gradientPos);
				
				// Set text position
				if(faerie)
				{
					float tx = 5.0f;
					float ty = 5.0f;
					
					if(SpriteManager.getInstance().getWidth() > 480)
					{
						tx = 8.0f;
						ty = 7.0f;
					}
					
					// The nudge is added after setPosition(origin) on every frame, so it never
					// builds up. Screens wider than 480 get a larger nudge.
					pointsText.setPosition(new Vec2(tx + pointsText.getPosition().getX(), ty + pointsText.getPosition().getY()));
				}
				else
				{
					float tx = -5.0f;
					
					if(SpriteManager.getInstance().getWidth() > 480)
					{
						tx = -8.0f;
					}
					
					pointsText.setPosition(new Vec2(tx + pointsText.getPosition().getX(), pointsText.getPosition().getY() + 0.0f));
				}
				
				// Set positions of sprites
				Vec2 pos = new Vec2();
				pos.copyFrom(textOffset);
				pos.addVector(origin);
				sparkleSprite.setPosition(pos);
				
				// Circle sprite
				pos = new Vec2();
				pos.copyFrom(circleOffset);
				pos.addVector(origin);
				circleSprite.setPosition(pos);
				
				// On the frame the timer runs out, both animations restart here. The next update
				// plays the sound once and then waits for the sparkle animation to finish.
				if(timer <= 0.0)
				{
					sparkleSprite.reset();
					sparkleSprite.setVisible(true);
					circleSprite.reset();
					circleSprite.setVisible(true);
				}
			}
		}
	}
	
	
	//***************************************************
	//** Release 
	//***************************************************
	
	public void release()
	{
		// show and update must not be called after release.
		pointsText = null;
		sparkleSprite = null;
		gradientSprite = null;
		circleSprite = null;
		emitter = null;
	}
	
}
