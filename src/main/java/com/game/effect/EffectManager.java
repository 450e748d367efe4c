package com.game.effect;

import java.util.ArrayList;

/**
 * Manager to handle effect life cycles.
 *
 */
public class EffectManager {
    private static EffectManager instance = null;
    private ArrayList effects = null;

    /** Constructor */
    private EffectManager() {
        effects = new ArrayList();
    }

    /** Retrieve the instance of this singleton */
    public static EffectManager getInstance() {
        if(instance == null) {
            instance = new EffectManager();
        }

        return instance;
    }

    /**
     * Update all effects and release the finished ones.
     *
     * @param deltaTime Time step of the update
     */
    public void update(double deltaTime) {
        for(int i=0; i<effects.size(); i++) {
            TimedEffect cEff = (TimedEffect) effects.get(i);
            cEff.update(deltaTime);

            if(cEff.isFinished()) {
                ((TimedEffect) effects.get(i)).releaseNode();
                effects.remove(i);
                i--;
            }
        }
    }

    /** 
     * Add an effect to the manager.
     *
     * @param effect Effect to add
     */
    public void add(TimedEffect effect) {
        effects.add(effect);
    }

    /** Release all effects */
    public void release() {
        for(TimedEffect cEff: (ArrayList<TimedEffect>) effects) {
            cEff.releaseNode();
        }
        effects.clear();

        effects = null;
        instance = null;
    }

    /** 
     * Clone is overriden since this is singleton.
     *
     * @exception CloneNotSupportedException The dreaded clone exception.
     * @return The Nothing. You are out of luck!
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
