/*
 * Builds 2D points whose two-argument constructor multiplies each coordinate by the screen width
 * or height scale; inherited setters store values unscaled.
 */
package com.b.geometry;

import com.game.ScreenConfig;

public class ScaledVec2 extends Vec2 {
    public ScaledVec2() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public ScaledVec2(float x, float y) {
        this.x = scaleX(x);
        this.y = scaleY(y);
    }

    protected float scaleX(float value) {
        return ScreenConfig.getInstance().getWidthScale() * value;
    }

    protected float scaleY(float value) {
        return ScreenConfig.getInstance().getHeightScale() * value;
    }
}
