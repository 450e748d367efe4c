package com.game.control;

import android.graphics.Color;
import android.view.MotionEvent;

import com.b.geometry.Vec2;
import com.game.TouchEvent;
import com.game.sprite2.Sprite;
import com.game.sprite2.SpriteManager;

/**
 * A clickable button with up, down and optional toggled images.
 *
 */
public class ToggleButton {
    /** Whether the button is enabled */
    protected boolean enabled = true;

    /** Stores the state of the button:
     * - 0 = UP
     * - 1 = DOWN
     * - 2 = TOGGLED
     */
    protected int state = 0;

    /** Image associated with the up state of the button */
    protected Sprite upSprite = null;

    /** Image associated with the down state of the button */
    protected Sprite downSprite = null;

    /** Image associated with the toggle state of the button */
    protected Sprite toggledSprite = null;

    /** Whether the button is in toggled mode */
    protected boolean toggleMode = false;

    /** Indicates whether the button was just pushed or not*/
    protected boolean clicked = false;

    /** Indicates whether the button is held or not */
    protected boolean held = false;

    /** Multiplier to increase/decrease the hit detection */
    protected double hitRadius;

    /** The only constructor */
    public ToggleButton(int upResource, int downResource, int toggledResource, Vec2 position, Integer z, Vec2 scale, boolean toggleMode, double hitD) {
        super();

        //Add sprites
        this.upSprite = SpriteManager.getInstance().addBitmapSprite(upResource, Integer.valueOf(0), Integer.valueOf(0), z, scale, false);
        upSprite.setPosition(position);

        this.downSprite = SpriteManager.getInstance().addBitmapSprite(downResource, Integer.valueOf(0), Integer.valueOf(0), z, scale, false);
        downSprite.setPosition(position);

        // 0 means no toggled image. toggledSprite then stays null and setToggleMode has no effect.
        if(toggledResource != 0) {
            this.toggledSprite = SpriteManager.getInstance().addBitmapSprite(toggledResource, Integer.valueOf(0), Integer.valueOf(0), z, scale, false);
            toggledSprite.setPosition(position);
        }

        this.toggleMode = toggleMode;        
        // If the button is in toggled mode, it starts in the toggled state
        if(this.toggleMode && toggledResource != 0) {
            // Starts toggled only when toggle mode is on and a toggled image exists.
            state = 2;
            toggledSprite.setVisible(true);
        } else {
            upSprite.setVisible(true);
        }
        clicked = false;
        this.hitRadius = hitD;
    }
    
    /**
     * Callback for touch events.
     */
    public void onTouch(TouchEvent event) {
        // True only for the single event that completes a click.
        clicked = false;
        // Only down and up are handled; moves and other actions leave state and held unchanged.
        if (enabled && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) && enabled) {
            Vec2 touch = new Vec2(event.getRawX(), event.getRawY());

            // Determine whether it is within hit detection, on the image shown while toggled
            boolean withinBounds = (state == 2 ? toggledSprite : upSprite).containsScaledPoint(touch, hitRadius);

            // Convert to sprite-local coordinates and check the pixel alpha
            touch.subtractVector(upSprite.getPosition());
            // Coordinates are taken relative to upSprite, which shares its position with the other
            // images. In states 0 and 1 the touch must also land on a fully opaque pixel; state 2
            // uses only the hit radius.
            switch(state) {
                case 0:
                    if(Color.alpha(upSprite.getPixel((int) touch.getX(), (int) touch.getY())) != 255) {
                        withinBounds = false;
                    }
                    break;
                case 1:
                    if(Color.alpha(downSprite.getPixel((int) touch.getX(), (int) touch.getY())) != 255) {
                        withinBounds = false;
                    } 
                    break;
            }

            if (withinBounds) {
                // A press inside the button starts a hold and shows the down image.
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // When touch is initiated
                    state = 1;
                    upSprite.setVisible(false);
                    downSprite.setVisible(true);
                    if(toggledSprite != null) {
                        toggledSprite.setVisible(false);
                    }
                    held = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && held) {
                    // A release counts as a click only if the press also started on this button.
                    state = 0;
                    upSprite.setVisible(true);
                    downSprite.setVisible(false);
                    // Returns to the toggled look when toggle mode is on.
                    setToggleMode(toggleMode);
                    held = false;
                    clicked = true;
                }
            } else {
                // A touch outside cancels any hold and restores the up or toggled look.
                held = false;
                clicked = false;
                upSprite.setVisible(true);
                downSprite.setVisible(false);
                setToggleMode(toggleMode);
            }
        }
    }

    /**
     * Setter for enabled flag.
     * Enables/disables the button; a disabled button hides all its images.
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        // Disabled buttons hide all images and ignore touches. Enabling shows the image for the
        // current state.
        this.enabled = enabled;
        if(!this.enabled) {
            upSprite.setVisible(false);
            downSprite.setVisible(false);
            if(toggledSprite != null) {
                toggledSprite.setVisible(false);
            }
        } else {
            switch(state) {
                case 0:
                    upSprite.setVisible(true);
                    downSprite.setVisible(false);
                    if(toggledSprite != null) {
                        toggledSprite.setVisible(false);
                    }
                    break;
                case 1:
                    upSprite.setVisible(false);
                    downSprite.setVisible(true);
                    if(toggledSprite != null) {
                        toggledSprite.setVisible(false);
                    }
                    break;
                case 2:
                    upSprite.setVisible(false);
                    downSprite.setVisible(false);
                    if(toggledSprite != null) {
                        toggledSprite.setVisible(true);
                    }
                    break;
            }
        }
    }

    /**
     * Use this to test if the button is clicked instead of using the listener
     * 
     * @return whether or not the button is clicked on the current iteration
     */
    public boolean isClicked() {
        return clicked;
    }

    /**
     * Enables/disables the button in toggled mode. Has no effect if the button has no toggled sprite.
     * @param toggleMode the toggleMode to set
     */
    public void setToggleMode(boolean toggleMode) {
        // Without a toggled image the call is ignored and toggleMode keeps its value.
        if(toggledSprite != null) {
            this.toggleMode = toggleMode;
            toggledSprite.setVisible(this.toggleMode);
            if(this.toggleMode) {
                state = 2;
                upSprite.setVisible(false);
                downSprite.setVisible(false);
            } else {
                state = 0;
                upSprite.setVisible(true);
            }
        }
    }

    /** @return true if the button is held down */
    public boolean isHeld() {
        return held;
    }
    
    /** Dispose of the various sprites */
    public void dispose() {
        // The sprites leave the manager and the fields are nulled, so the button must not be used
        // after dispose.
        SpriteManager.getInstance().removeSprite(upSprite);
        SpriteManager.getInstance().removeSprite(downSprite);
        SpriteManager.getInstance().removeSprite(toggledSprite);
        upSprite = null;
        downSprite = null;
        toggledSprite = null;
    }
}
