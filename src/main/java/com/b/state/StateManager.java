/*
 * Creates one shared instance on first use. It owns the registry of named stages, the current
 * stage, and a history of earlier stage names for popState. Update is forwarded to the current
 * stage every frame, but touch input and back are forwarded only while that stage is in phase 2.
 * The paused, frozen and in-game flags are stored here for other code to read.
 */
package com.b.state;

import com.game.ScreenConfig;
import com.game.TouchEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class StateManager {
    private static StateManager instance = null;

    private Stage current = null;
    private Map states = null;
    private boolean paused = false;
    private boolean inGame = false;
    private boolean frozen = false;
    private Vector history;

    private StateManager() {
        current = null;
        states = new HashMap();
        history = new Vector();
    }

    public static StateManager getInstance() {
        if (instance == null) {
            instance = new StateManager();
        }

        return (instance);
    }

    /**
     * True only when there is a current stage, that stage asks for a scaled view, and the screen
     * density level is 2.
     */
    public static boolean isScaledView(){
    	if(StateManager.getInstance().current == null)
    		return false;
    	
    	if(!StateManager.getInstance().current.isScaledView())
    		return false;
    	
    	if(ScreenConfig.getInstance().getDensityLevel() != 2)
    		return false;
    	
    	return true;
    }
    
    public void update(double delta) {
        if (current != null)
            current.update(delta);
    }

    public void dispatchEvent(TouchEvent event) {
        if (current != null) {
            if (current.getPhase() == 2) {
                current.handleInput(event);
            }
        }
    }

    public void register(String name, Stage state) {
        states.put(name, state);
    }

    /**
     * The name must already be registered, because an unknown name leaves current null and the
     * reset call then throws. The old name is saved before the switch so that popState can return
     * to it.
     */
    public void changeState(String name, boolean saveCurrent) {
        if (saveCurrent && current != null) history.add(current.getName());

        current = (Stage) states.get(name);
        current.reset();
    }

    /**
     * Setting true takes effect only when the current name matches Game, LifeOver or GameOver by
     * the == test. Setting false takes effect whenever a stage is current.
     */
    public void setInGame(boolean value) {
        if (current != null) {

            if (value) {
                if (current.getName() == "Game" || current.getName() == "LifeOver" || current.getName() == "GameOver")  inGame = value;
            } else {
                inGame = value;
            }
        }
    }

    public void setFrozen(boolean value) {
        frozen = value;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    public boolean isActive() {
        return (current != null && current.getPhase() == 2);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public String getCurrentName() {
        return (current != null) ? current.getName() : "NULL";
    }

    public String getPreviousName() {
        // Returns "NULL" with no current stage and "none" with empty history. Otherwise it returns
        // the name popState would go back to.
        return (current != null) ? ((history.size() > 0) ? history.lastElement().toString() : "none") : "NULL";
    }

    /**
     * Takes the newest saved name and then drops it, so repeated calls walk back through the
     * history. With empty history nothing happens.
     */
    public void popState() {
        if (current != null && history.size() > 0) {
            current = (Stage) states.get(history.lastElement());
            history.remove(history.size() - 1);
            current.reset();
        }
    }

    public boolean getInGame() {
        return inGame;
    }

    public boolean getPaused() {
        return paused;
    }

    public void back() {
        if (current != null && current.getPhase() == 2)
            current.onBack();
    }

    /**
     * Clears the instance, so the next getInstance builds a fresh manager with an empty registry
     * and history.
     */
    public void dispose() {
        if (current != null)
            current.onExit();

        states.clear();
        states = null;

        instance = null;
    }
}
