/*
 * Keeps a single registry of named animated effects. registerEffect builds an Effect around a
 * hidden animated node and stores it, together with its SpawnData, under a name that must be
 * unused in both maps. triggerEffect, moveEffect, restartEffect and setEffectSpeed then look the
 * effect up by that name. updateEffects advances every registered effect once per frame, and
 * release frees all nodes and drops the singleton.
 */
package com.game.effect2;

import com.b.geometry.Vec2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EffectManager {
    private static EffectManager instance = null;
    /**
     * Maps each name to one Effect instance, which is reused every time that name is triggered.
     */
    private Map effects = null;
    /**
     * Maps each name to the SpawnData holding the parameters it was registered with.
     */
    private Map spawnData = null;

    private EffectManager() {
        effects = new HashMap();
        spawnData = new HashMap();
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }

        return instance;
    }

    public Effect getEffect(String nName) {
        return (Effect)effects.get(nName);
    }

    /**
     * Returns 0 on success, or -1 when the name already exists, in which case nothing is replaced.
     */
    public int registerEffect(String nName, Integer nTextureId, Integer nRows, Integer nColumns,
            Integer nFrameCount, float nFps, double nSpeed, boolean nLoops, Integer nLayer,
            Vec2 nOffset, boolean nFlip) {
        int nSuccess = 0;

        if (spawnData.containsKey(nName) || effects.containsKey(nName)) {
            nSuccess = -1;
        }
        else {
            SpawnData nSpawn = new SpawnData(
                    nName, nTextureId, nRows, nColumns, nFrameCount, nFps, nSpeed, nLoops, nLayer);

            spawnData.put(nName, nSpawn);

            Effect nEff = new Effect(new Vec2());

            // Scale is fixed at (1, 1). The node is created visible and then hidden right below.
            nEff.createScaledNode(nSpawn.textureId,
                    nSpawn.rows,
                    nSpawn.columns,
                    nSpawn.frameCount,
                    nSpawn.fps,
                    nSpawn.speed,
                    nSpawn.loops,
                    nSpawn.layer,
                    new Vec2(1, 1),
                    nFlip,
                    true);

            //	Hide it
            nEff.getNode().setVisible(false);

            //	Offset it by the width of its node
            nEff.setOffset(new Vec2(nEff.getNode().getWidth().intValue(), 0));

            // The effect now stays hidden until triggerEffect shows it.
            effects.put(nName, nEff);
        }

        return nSuccess;
    }

    /**
     * Returns -1 for a name that was never registered. Because the single instance is reused,
     * triggering again moves the effect and rewinds it to its first frame, which cuts the previous
     * run short.
     */
    public int triggerEffect(String nName, Vec2 nPosition, float nRotation) {
        int nSuccess = 0;

        //	If we have the effect ready to spawn
        if (effects.containsKey(nName)) {
            //	Get it
            Effect nEff = (Effect)effects.get(nName);

            //	Set its position
            nEff.setPosition(nPosition);

            //	Rotate it
            nEff.setRotation(nRotation);

            //	Unhide it
            nEff.getNode().setVisible(true);

            //	Reset its frame
            nEff.getNode().reset();
        }
        else {
            //	The effect was never registered
            nSuccess = -1;
        }

        return nSuccess;
    }

    public void setEffectSpeed(String nName, double nSpeed) {
        if (effects.containsKey(nName)) {
            Effect nEff = (Effect)effects.get(nName);

            nEff.setSpeed(nSpeed);
        }
    }

    public void updateEffects(double nSecondDiff) {
        // Each Effect.update also shifts the effect left by the player's run speed.
        for (Effect nEff : (Collection<Effect>)effects.values()) {
            nEff.update(nSecondDiff);

            if (nEff.isFinished()) {
                nEff.releaseNode();

                effects.remove(nEff);
            }
        }
    }

    /**
     * Leaves both maps null and clears the singleton, so the next getInstance call starts with an
     * empty registry.
     */
    public void release() {
        for (Effect nEff : (Collection<Effect>)effects.values()) {
            nEff.releaseNode();
        }

        effects.clear();
        spawnData.clear();

        instance = null;

        effects = null;
        spawnData = null;
    }

    /**
     * Hides the effect and rewinds it without showing it again; triggerEffect is what makes it
     * visible.
     */
    public void restartEffect(String nName) {
        if (effects.containsKey(nName)) {
            Effect nEff = (Effect)effects.get(nName);
            nEff.restart();
        }
    }

    /**
     * Changes only the stored position and rotation; the animation frame and visibility are left
     * as they are.
     */
    public void moveEffect(String nName, Vec2 nPos, float nRot) {
        if (effects.containsKey(nName)) {
            Effect nEff = (Effect)effects.get(nName);

            nEff.setPosition(nPos);
            nEff.setRotation(nRot);
        }
    }

    /**
     * Blocks copying so only the one shared registry exists.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
