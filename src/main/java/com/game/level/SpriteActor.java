/*
 * A sprite that drifts left every frame at the player's run speed and keeps its collision bounds
 * matched to its node. update moves the position, copies it to the node and then recomputes the
 * bounds. Bounds use the node's raw size at density level 0 and a scaled size at any other level.
 */
package com.game.level;

import com.b.geometry.Vec2;
import com.game.ScreenConfig;
import com.game.sprite.Sprite;
import com.runner.player.UnicornPlayer;

public class SpriteActor extends Sprite {
	private boolean mirrored = false;
	private Vec2 platformOffset = new Vec2();
	
	public SpriteActor(Vec2 pos, boolean mirror) 
	{
		super(pos);
		mirrored = mirror;
	}
		
	@Override
	public void update(double dt) 
	{				
		// Multiplying by dt*60 makes one 1/60 s step move exactly getRunSpeed units, so speed 2 at
		// dt 1/60 shifts the sprite 2 left.
		position.subtractX(UnicornPlayer.getInstance().getRunSpeed() * dt * 60);
		
		node.setPosition(position);
        
        updateBounds();                
	}
	
	public void setMirrored(boolean mir) {

		mirrored = mir;
	}
	
	@Override
	public void updateBounds()
	{
		// With no node there is no size, so the bounds keep their last value.
		if(node != null)
		{
			if(ScreenConfig.getInstance().getDensityLevel() == 0)
			{
				bounds.set((int)position.getX(), 
						   (int)position.getY(), 
						   (int)position.getX() + node.getWidth().intValue(), 
						   (int)position.getY() + node.getHeight().intValue());
			}
			else
			{
				// Width and height grow by the same factor and are truncated only after the
				// position is added.
				float widthScale = 1.4277344f;
				float heightScale = 1.4277344f;
				
				float w = (node.getWidth().intValue() * widthScale);
				float h = (node.getHeight().intValue() * heightScale);
				
				bounds.set((int)position.getX(), 
						   (int)position.getY(), 
						   (int)(w + position.getX()), 
						   (int)(h + position.getY()));
			}
		}
	}
	
	public void setPlatformOffset(Vec2 offset)
	{
		platformOffset.copyFrom(offset);
	}
}
