/*
 * Runs one screen as a phase machine. Each update copies nextPhase into phase and then runs that
 * phase's hook, so a phase change asked for during one frame takes effect on the next. Subclasses
 * override the intro, active, back, input and exit hooks. The base fade brightens the paint color.
 */
package com.b.state;

import com.game.TouchEvent;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;

public class Stage {
    protected String name;
    protected int fadeValue = 0;
    protected boolean fadeDone = false;
    protected Sprite fadeAnimation = null;
    protected boolean ready = false;

    public int phase = 0;
    public int nextPhase = 0;

    public Stage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Phase codes are 0 intro, 1 fade, 2 active, 3 close and 4 exit. Any other value runs nothing.
     */
    public void update(double delta) {
        phase = nextPhase;

        switch (phase) {
            case 0:
                onIntro();
                break;
            case 1:
                onFade();
                break;
            case 2:
                onActive(delta);
                break;
            case 3:
                onClose();
                break;
            case 4:
                onExit();
                break;
        }
    }

    /**
     * fadeAnimation must be an AnimatedSprite. When its frame index is 3, the paint color is set
     * and the sprite is removed, and fadeDone stops this from running again.
     */
    protected void endFadeAnimation(int red, int green, int blue) {
        AnimatedSprite temp = ((AnimatedSprite) fadeAnimation);

        if (!fadeDone) {
            if (temp.getCurrentFrame() == 3) {
                SpriteManager.getInstance().setPaintColor(red, green, blue);
                SpriteManager.getInstance().removeSprite(fadeAnimation);
                fadeDone = true;
            }
        }
    }

    public void handleInput(TouchEvent event) {
    }

    public int getPhase() {
        return phase;
    }

    protected void onIntro() {
    }

    protected void onActive(double delta) {
    }

    /**
     * Starting from 0, the color reaches 252 after 63 calls. The 64th call makes 256, which sends
     * the stage back to phase 0.
     */
    protected void onFade() {
        fadeValue += 4;
        if (fadeValue < 255) {
            SpriteManager.getInstance().setPaintColor(fadeValue, fadeValue, fadeValue);
        } else {
            nextPhase = 0;
        }
    }

    protected void onClose() {
        nextPhase = 4;
    }

    protected void onExit() {
    }

    public boolean isScaledView() {
        return false;
    }

    public void reset() {
        phase = 0;
        nextPhase = 0;
    }

    public void onBack(){
    }
}
