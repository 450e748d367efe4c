/*
 * Wraps a MotionEvent so touch handlers read coordinates in sprite space: while StateManager
 * reports a scaled view, each X or Y reading is divided by the SpriteManager scale at the moment
 * of the call, otherwise it passes through; pointer ids and actions come unchanged.
 */
package com.game;

import android.view.MotionEvent;

import com.b.state.StateManager;
import com.game.sprite2.SpriteManager;

/**
 * Wraps a <code>MotionEvent</code> and divides its coordinates by the sprite manager's scale
 * when the state manager allows it.
 */
public class TouchEvent {
    
    private MotionEvent event;
    
    public TouchEvent(MotionEvent event) {
        super();
        this.event = event;
    }
    
    public float getRawX() {
        // With scale 2.0, a raw X of 300 reads as 150.
        return (StateManager.isScaledView()) ? event.getRawX() / SpriteManager.getInstance().getScale() : event.getRawX();
    }
    
    public int getPointerId(int index) {
        return event.getPointerId(index);
    }
    
    public float getRawY() {
        return (StateManager.isScaledView()) ? event.getRawY() / SpriteManager.getInstance().getScale() : event.getRawY();
    }
    
    public float getXAt(int index) {
        return (StateManager.isScaledView()) ? event.getX(index) / SpriteManager.getInstance().getScale() : event.getX(index);
    }
    
    public int getAction() {
        return event.getAction();
    }
}
