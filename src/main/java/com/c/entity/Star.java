/*
 * A star obstacle that scrolls left at the player's run speed. It plays a warning sound once it
 * comes within a third of a screen width past the right edge, and each frame it reports its
 * distance as the player's nearest obstacle. If the player touches it while dashing, the star is
 * destroyed for points, a higher multiplier, invincibility, a camera sway and optional vibration.
 * Touching it in any other state kills the player. When the player is not dashing, the box overlap
 * is refined by testing player corners against opaque star pixels. A star that passes the left
 * edge unhit resets the multiplier to 1.
 */
package com.c.entity;

import android.graphics.Color;
import android.graphics.Rect;

import com.AldeBex.R;
import com.b.geometry.Vec2;
import com.game.vibration.VibrationManager;
import com.game.analytics.Analytics;
import com.runner.camera.ScrollController;
import com.c.data.GameProgress;
import com.renrenix.PointsSparklePool;
import com.game.ScreenConfig;
import com.game.audio.SoundManager;
import com.game.effect.TimedEffect;
import com.game.effect2.EffectManager;
import com.game.sprite2.SpriteManager;
import com.runner.player.UnicornPlayer;

public class Star extends TimedEffect {
    private int scoreValue = 100;
    private boolean triggered = false;
    private int triggerX = 0;
    private int densityLevel = 0;
    
    public Star(Vec2 position) {
        super(position, 0);
        densityLevel = ScreenConfig.getInstance().getDensityLevel();
        addNode("star", ScreenConfig.getInstance().getDrawableId("star"), 1 , 1, 1, 30, 1, false, -1, new Vec2(1,1), true);
        showNode("star");
        triggered = false;
        int value = SpriteManager.getInstance().getWidth();
        // With integer division, a width of 800 gives 1066. The sound plays on the first frame x
        // drops to or below this value.
        triggerX = value +  (value/3);
        offset.setPosition(node.getWidth() / 2, node.getHeight() / 2);
        node.setPivot(offset);
    }
    
    /**
     * Called only after a contact is detected. If the player is dashing, the star is destroyed.
     * Otherwise, unless the player is already dead or dying, the star tilts 10 degrees and kills
     * the player with death cause 1.
     */
    private void onHit() {
        if (UnicornPlayer.getInstance().getState() == UnicornPlayer.DASHING_STATE){
            SoundManager.getInstance().playSound(R.raw.unicornkillstarexplosion,false);
            // The explosion is triggered at the origin first, and its node size is read only after
            // that. It is then moved so that its center matches the star's center. For example, a
            // 200-wide explosion over a 100-wide star at x 300 is placed at left 250.
            EffectManager.getInstance().triggerEffect("starExplodes",new Vec2(0,0),0);
            int nodeWidth = EffectManager.getInstance().getEffect("starExplodes").getNode().getWidth(); 
            int nodeHeight = EffectManager.getInstance().getEffect("starExplodes").getNode().getHeight(); 
            float left = (position.getX() - ((nodeWidth - node.getWidth())/2));
            float top = (position.getY() - ((nodeHeight - node.getHeight())/2));
        	
            if (ScreenConfig.getInstance().getDensityLevel() == 0) {
            	left += 22;
            	top += 22;
            }
            
            EffectManager.getInstance().moveEffect("starExplodes", new Vec2(left,top),0);
            // Points use the multiplier before the increment. For example, a multiplier of 2 gives
            // 200 points, and then the multiplier becomes 3.
            UnicornPlayer.getInstance().addDistance(scoreValue * UnicornPlayer.getInstance().getMultiplier());
            
            Vec2 pos = new Vec2();
    		pos.copyFrom(position);
            PointsSparklePool.getInstance().show(false,scoreValue * UnicornPlayer.getInstance().getMultiplier(), pos);
        	
            int multiplier = UnicornPlayer.getInstance().getMultiplier();
            multiplier += 1;
            UnicornPlayer.getInstance().setMultiplier(multiplier);
            UnicornPlayer.getInstance().setInvincible(true);
            
            // Checks the raised multiplier minus one, so a new multiplier of 11 matches 10.
            int total = multiplier - 1;
            
    		if(total == 10){
            	Analytics.getInstance().logEvent("456994");
            } else if(total == 20){
            	Analytics.getInstance().logEvent("457004");
            } else if(total == 30){
            	Analytics.getInstance().logEvent("457014");
            }
            
            // The reused total now counts lifetime stars. It is checked at 50, 500 and 2000 before
            // it is saved.
            total = GameProgress.getInstance().getTotalStars() + 1;
            
            if(total == 50){
            	Analytics.getInstance().logEvent("456124");
            } else if (total == 500) {
            	Analytics.getInstance().logEvent("456134");
            } else if (total == 2000) {
            	Analytics.getInstance().logEvent("456144");
            }
            
            GameProgress.getInstance().setTotalStars(total);
            node.setVisible(false);
            finished = true;
            ScrollController.getInstance().startSway();

            if (GameProgress.getInstance().isVibrationOn()) {
                VibrationManager.getInstance().vibrate(300);
            }
        } else if(UnicornPlayer.getInstance().getState() != UnicornPlayer.DEAD_STATE && UnicornPlayer.getInstance().getState() != UnicornPlayer.DYING_STATE) {
            SoundManager.getInstance().playSound(R.raw.unicornhitstar,false);
            rotation = 10;
            node.setRotation(rotation);
            UnicornPlayer.getInstance().setDeathCause(1);
            UnicornPlayer.getInstance().die();	
        }
    }
    
    @Override
    public void update(double delta) {
        if (node.isVisible()) {
        	
        	position.subtractX(UnicornPlayer.getInstance().getRunSpeed() * delta * 60);
            if (!triggered && position.getX() <= triggerX) {
            	triggered = true;
                SoundManager.getInstance().playSound(R.raw.star,false);
            }
            // The distance is measured from the camera x.
            UnicornPlayer.getInstance().setNearestObstacle(position.getX() - ScrollController.getInstance().getPosition().getX());
            node.setPosition(position);
            node.setVisible(true);
            updateBounds();
            Rect rect = new Rect( UnicornPlayer.getInstance().getBounds().left,
					  UnicornPlayer.getInstance().getBounds().top,
					  UnicornPlayer.getInstance().getBounds().right,
					  UnicornPlayer.getInstance().getBounds().bottom);
            // When the player is not dashing, the player box is trimmed on the right and bottom. A
            // dashing player keeps the full box, so any overlap counts.
            if(UnicornPlayer.getInstance().getState() != UnicornPlayer.DASHING_STATE){
                if (densityLevel == 0) {
                	rect.right -= 10;
                	rect.bottom -= 10;
                } else {
                	rect.right -= 15;
                	rect.bottom -= 15;
                }
            }

            if(UnicornPlayer.getInstance().getState() != UnicornPlayer.DYING_STATE){
                // Rect.intersect replaces rect with the overlap, which is why a fresh copy of the
                // player bounds is built for the pixel test.
                if (rect.intersect(bounds)) {
               		if (UnicornPlayer.getInstance().getState() == UnicornPlayer.DASHING_STATE) {
                		onHit();
                		return;
                	}
               		
               		Rect rect2 = new Rect( UnicornPlayer.getInstance().getBounds().left,
                    					   UnicornPlayer.getInstance().getBounds().top,
                    					   UnicornPlayer.getInstance().getBounds().right,
                    					   UnicornPlayer.getInstance().getBounds().bottom);

               		// Dashing returned above, so the player is never dashing here and both density
               		// cases trim 10 px.
               		if (UnicornPlayer.getInstance().getState() != UnicornPlayer.DASHING_STATE) {
	                    if (densityLevel == 0) {
	                    	rect2.right -= 10;
	                    	rect2.bottom -= 10;
	                    } else {
	                    	rect2.right -= 10;
	                    	rect2.bottom -= 10;
	                    }
               		}
               		
               		// Player corners in the star sprite's local coordinates, tested against opaque pixels
               		int left = (int) rect2.left + (-(int)(position.getX()));
               		int right = (int) rect2.right + (-(int)(position.getX()));
               		int top = (int) rect2.top + (-(int)(position.getY()));
               		int bottom = (int) rect2.bottom + (-(int)(position.getY()));
                    // The corners are tested in order: top-right, bottom-right, then bottom-left.
                    // Only a fully opaque pixel (alpha 255) counts as a hit, so touching a partly
                    // transparent edge of the sprite does not kill the player.
                    if (Color.alpha(node.getPixel(right, top)) == 255) {
                   		onHit();
                   		return;
                    }
                    if (Color.alpha(node.getPixel(right, bottom)) == 255) {
                   		onHit();
                   		return;
                    }
                    if (Color.alpha(node.getPixel(left, bottom)) == 255) {
                   		onHit();
                   		return;
                    }
                }
            }
        }

        // Runs even when the node is hidden. A star that scrolls off the left edge unhit ends the
        // multiplier streak.
        if (bounds.right < 0) {
        	UnicornPlayer.getInstance().setMultiplier(1);
            node.setVisible(false);
            finished = true;
        }
    }
}
