/*
 * A jumping dolphin effect that enters from the bottom of the scroll bounds and moves right at a
 * fixed speed. It eases upward toward a peak line a quarter of the screen height above the bottom,
 * then falls under gravity. It is relaunched whenever it drops below the visible bottom, and it
 * finishes once past the right edge of the screen. The index spreads several dolphins apart: it
 * chooses a horizontal offset and a start delay, and it decides whether a sound plays. Rotation
 * follows the vertical motion.
 */
package com.c.entity;

import com.AldeBex.R;
import com.b.geometry.RandomProvider;
import com.b.geometry.Vec2;
import com.runner.camera.ScrollController;
import com.game.ScreenConfig;
import com.game.audio.SoundManager;
import com.game.effect.TimedEffect;
import com.game.sprite2.SpriteManager;

public class Dolphin extends TimedEffect {
    /**
     * Per-density tuning tables are indexed by densityLevel, so that level must be 0, 1 or 2.
     */
    private static final float[] launchSpeedX = new float[] {140,140,140};
    private static final float[] jumpSpeed = new float[] {4,4,4};
    private static final float[] gravity = new float[] {12,12,12};

    private int groundLevel = 0;
    private Vec2 velocity = new Vec2();
    private double delay = 0.5;
    private int spriteWidth = 0;
    private int densityLevel = 0;

    public Dolphin(Vec2 startingPosition, int index) {
        super(startingPosition, 2);

        densityLevel = ScreenConfig.getInstance().getDensityLevel();

        if(ScreenConfig.getInstance().getDensityLevel() == 0){
            addNode("dolphin", ScreenConfig.getInstance().getDrawableId("dolphin"), 1 , 1,1, 30.0f, 1, true, -1, new Vec2(1.0f,1.0f),true);
        } else {
            addNode("dolphin", ScreenConfig.getInstance().getDrawableId("dolphin"), 1 , 1,1, 30.0f, 1, true, -1, new Vec2(1.0f,1.0f),true);
        }

        showNode("dolphin");
        spriteWidth = node.getWidth();
        velocity.setPosition(launchSpeedX[densityLevel], -jumpSpeed[densityLevel]);

        // index % 3 picks the lane: 0 keeps x, 1 shifts left by half the sprite width, and any
        // other result shifts right. For example, index 4 gives 1. Index -1 gives -1 and falls to
        // the right shift.
        float temp = index % 3;
        float xOffset = 0.0f;

        if (temp == 0.0f) {
            xOffset = 0.0f;
        } else if (temp == 1.0f) {
            xOffset = (float) (-spriteWidth / 2);
        } else {
            xOffset = spriteWidth / 2;
        }

        position.addX(xOffset);
        position.setY(ScrollController.getInstance().getBounds().bottom);
        rotation = -30.0f;

        if (index != -1) {
            if (RandomProvider.getInstance().getRandom().nextFloat() > 0.5){
                SoundManager.getInstance().playSound(R.raw.dolphin1, false);
            } else {
                SoundManager.getInstance().playSound(R.raw.dolphin2, false);
            }
        }

        int ground_deduction = SpriteManager.getInstance().getHeight() / 4;
        groundLevel = SpriteManager.getInstance().getHeight() - ground_deduction;

        offset = new Vec2(node.getWidth() / 2, node.getHeight() / 2);

        node.setPivot(offset);

        // Index 0 or -1 gives no delay, so the dolphin shows at once. Index 2 stays hidden for 1.0
        // s.
        delay = 0.5 * index;

        if (delay > 0) {
            node.setVisible(false);
        }
    }

    @Override
    public void update(double delta) {
        float temp;
        Vec2 scrollPos;

        // Counts down the hidden delay. When it expires, y is read again from the scroll bounds so
        // the dolphin starts from the current bottom.
        if (delay > 0) {
            delay -= delta;

            if (delay <= 0) {
                node.setVisible(true);
                position.setY(ScrollController.getInstance().getBounds().bottom);
            } else {
                return;
            }
        }

        if (node.isVisible()) {
            scrollPos = ScrollController.getInstance().getPosition();
            position.addVector(new Vec2((float)(velocity.getX() * delta),0));

            // A non-negative y speed means falling. Gravity adds 12 per frame, and the tilt is
            // speed/4 capped at 30; for example, a speed of 60 gives a tilt of 15.
            if (velocity.getY() >= 0) {
                velocity.addY(gravity[densityLevel]);
                position.addVector(new Vec2(0,(float)(velocity.getY() * delta)));
                temp = velocity.getY()/ 4.0f;

                if (temp < 30.0f) {
                    rotation = temp;
                } else {
                    rotation = 30.0f;
                }
            } else {
                // While rising, temp is the gap between the scroll-adjusted peak line and y. More
                // than 8 px below it, the dolphin climbs gap * jumpSpeed * delta, which slows as
                // the gap shrinks; a gap of -100 at delta 0.016 climbs 6.4. Within 8 px, a y speed
                // of 0 switches it to falling.
                temp = groundLevel - scrollPos.getY() - position.getY();

                if (temp < -8.0f) {
                    position.addVector(new Vec2(0,-(float) ((double)temp * - jumpSpeed[densityLevel] * delta)));

                    if (temp > - 30.0f) {
                        rotation = temp;
                    } else {
                        rotation = -30.0f;
                    }
                } else {
                    rotation = 0.0f;
                    velocity.setY(0);
                }
            }

            // The speed check keeps the relaunch to one assignment per bounce.
            if (position.getY() > SpriteManager.getInstance().getHeight() - ScrollController.getInstance().getPosition().getY() && velocity.getY() != - jumpSpeed[densityLevel]) {
                velocity.setY(- jumpSpeed[densityLevel]);
            }

            if (position.getX() > SpriteManager.getInstance().getWidth()) {
                node.setVisible(false);
                finished = true;
            }

            node.setPosition(position);
            node.setRotation(rotation);
        }
    }
}
