package com.game.effect;

import com.b.geometry.Vec2;
import com.game.sprite.SpriteGroup;

/**
 * This class is used when a simple, short term effect is needed and the update is straightforward.
 *
 */
public class TimedEffect extends SpriteGroup {
    /** The duration of the effect */
    protected int duration = 0;
    /** Flag that indicates that the effect is over as soon as next update comes or not */
    protected boolean finished = false;

    /** Constructor */
    public TimedEffect(Vec2 position, int delta) {
        super(position);
        duration = delta;
    }

    /** get the finished flag */
    public boolean isFinished() {
        return finished;
    }
}
