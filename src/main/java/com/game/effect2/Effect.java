package com.game.effect2;

import com.b.geometry.Vec2;
import com.game.sprite.Sprite;
import com.game.sprite2.AnimatedSprite;
import com.runner.player.UnicornPlayer;

/**
 * Animation that drifts left at the player's run speed. Its node must be an AnimatedSprite.
 */
public class Effect extends Sprite {
    protected boolean finished = false;

    public Effect(Vec2 nPos) {
        super(nPos);
    }

    /**
     * Hides the effect and rewinds it. triggerEffect makes it visible again.
     */
    public void restart() {
        //	Get the animation sprite
        AnimatedSprite nSprite = (AnimatedSprite)node;

        //	Hide it
        nSprite.setVisible(false);

        //	Reset it
        nSprite.reset();
    }

    @Override
    public void update(double nSecondDiff) {
        if (node != null) {
            //	Update the effect position
            position.subtractX(UnicornPlayer.getInstance().getRunSpeed() * nSecondDiff * 60);

            node.setPosition(position);
            node.setRotation(rotation);
            node.setPivot(offset);

            AnimatedSprite nSprite = (AnimatedSprite)node;

            //	if the sprite is done being animated
            if (nSprite.isFinished()) {
                // The node is only hidden, so the same effect can be triggered again.
                nSprite.setVisible(false);
            }
        }
    }

    public void setSpeed(double nSpeed) {
        AnimatedSprite nSprite = (AnimatedSprite)node;

        //	Set the speed of the animation
        nSprite.setSpeed(nSpeed);
    }

    public boolean isFinished() {
        return finished;
    }
}
