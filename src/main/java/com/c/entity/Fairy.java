/*
 * A fairy pickup that drifts left at the player's run speed while bobbing on a sine wave. It is
 * collected when the player's bounds overlap it. Collection shows a sparkle, plays a sound, awards
 * scoreValue times the fairy multiplier, raises that multiplier, and adds one to the saved fairy
 * total. A fairy that leaves past the left edge without being collected resets the multiplier to
 * 1, so the bonus grows only over a run of unbroken pickups.
 */
package com.c.entity;

import android.graphics.Rect;

import com.AldeBex.R;
import com.b.geometry.Vec2;
import com.game.analytics.Analytics;
import com.c.data.GameProgress;
import com.renrenix.PointsSparklePool;
import com.game.ScreenConfig;
import com.game.audio.SoundManager;
import com.game.effect.TimedEffect;
import com.game.effect2.EffectManager;
import com.runner.player.UnicornPlayer;

public class Fairy extends TimedEffect {
    private int scoreValue = 10;
    /**
     * The angle advances 6 degrees per frame and wraps from above 360 to 0, so one bob takes about
     * 60 frames. The amplitude is the largest vertical step per frame, not a height.
     */
    private double angle = 90.0;
    private double angularSpeed = 6.0;
    private double amplitude = 1.5;
    private int densityLevel = 0;

    public Fairy(Vec2 startingPosition) {
        super(startingPosition, 1);

        densityLevel = ScreenConfig.getInstance().getDensityLevel();

        if(ScreenConfig.getInstance().getDensityLevel() == 0){
            addNode("fairy", ScreenConfig.getInstance().getDrawableId("fairy"), 1, 4, 4, 30, 0.3, true, -1, new Vec2(1,1), true);
            position.addX(10);
        } else {
            addNode("fairy", ScreenConfig.getInstance().getDrawableId("fairy"), 1, 4, 4, 30, 0.3, true, -1, new Vec2(1,1), true);
        }

        showNode("fairy");
    }

    @Override
    public void update(double delta) {

        if (node.isVisible()) {
            double value;
            angle = angle + angularSpeed; // faster = value is higher

            if (angle > 360) {
                angle = 0;
            }

            value = Math.sin(Math.toRadians(angle)) * amplitude; // Bounce height
            position.subtractX(UnicornPlayer.getInstance().getRunSpeed() * delta * 60); // Constantly traveling left.
            position.translateY(value); // Bobbing up and down traveling left
            node.setPosition(position);
            node.setVisible(true);
            updateBounds();

            // A copy is needed because Rect.intersect overwrites its receiver with the overlap.
            // The copy is trimmed on the right and bottom, by 10 px at density 0 and 15 px
            // otherwise, and its top is raised 15 px.
            Rect rect = new Rect( UnicornPlayer.getInstance().getBounds().left,
            					  UnicornPlayer.getInstance().getBounds().top,
            					  UnicornPlayer.getInstance().getBounds().right,
            					  UnicornPlayer.getInstance().getBounds().bottom);

            if (densityLevel == 0) {
                rect.right -= 10;
                rect.bottom -= 10;
                rect.top -= 15;
            } else {
                rect.right -= 15;
                rect.bottom -= 15;
                rect.top -= 15;
            }

            if(UnicornPlayer.getInstance().getState() != UnicornPlayer.DYING_STATE){
                if (rect.intersect(bounds)) {
                    node.setVisible(false);
                    Vec2 sparkleVec = new Vec2();
                    sparkleVec.addVector(position);
                    // Starts the sparkle at the fairy's center and then shifts it back by a fixed
                    // 47.5 or 57.5, depending on density.
                    sparkleVec.translate(node.getWidth() / 2, node.getHeight() / 2);

                    if (densityLevel == 0) {
                        sparkleVec.translate(-47.5, -47.5);
                    } else {
                        sparkleVec.translate(-57.5, -57.5);
                    }

                    EffectManager.getInstance().triggerEffect("sparkleEffect", sparkleVec, 0);
                    SoundManager.getInstance().playSound(R.raw.unicornhitfaerie, false);
            		// Points use the multiplier before it is raised. For example, a multiplier of
            		// 3 gives 30 points, and then the multiplier becomes 4.
            		UnicornPlayer.getInstance().addDistance(scoreValue * UnicornPlayer.getInstance().getFairyMultiplier());
               
                    Vec2 pos = new Vec2();
            		pos.copyFrom(position);
                    PointsSparklePool.getInstance().show(true, scoreValue * UnicornPlayer.getInstance().getFairyMultiplier(),pos);
            		
                    UnicornPlayer.getInstance().setFairyMultiplier(UnicornPlayer.getInstance().getFairyMultiplier() + 1);
            		// The new total is compared with 100, 1000 and 2000 before it is saved, so an
            		// event is logged on the pickup that lands exactly on that count.
            		int total = GameProgress.getInstance().getTotalFairies() + 1;
            		
                    if(total == 100){
                   	 	Analytics.getInstance().logEvent("456964");
                    } else if (total == 1000) {
                   	 	Analytics.getInstance().logEvent("456974");
                    } else if (total == 2000) {
                   	 	Analytics.getInstance().logEvent("456984");
                    }
            		
            		GameProgress.getInstance().setTotalFairies(total);
                    finished = true;
                }
            }

            // A fairy that is missed ends the multiplier streak.
            if (bounds.right < 0) {
            	UnicornPlayer.getInstance().setFairyMultiplier(1);
                node.setVisible(false);
                finished = true;
            }
        }
    }
}
