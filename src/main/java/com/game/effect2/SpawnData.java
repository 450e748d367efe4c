/*
 * Holds the animation parameters an effect was registered with: texture id, sheet rows and
 * columns, frame count, fps, playback speed, looping and layer. EffectManager keeps one of these
 * per effect name.
 */
package com.game.effect2;

public class SpawnData {
    public String name = "";
    public Integer textureId = 0;
    public Integer rows = 0;
    public Integer columns = 0;
    public Integer frameCount = 0;
    public float fps = 0.0f;
    public double speed = 0.0;
    public boolean loops = false;
    public Integer layer = 0;

    public SpawnData(String nName, Integer nTextureId, Integer nRows, Integer nColumns,
            Integer nFrameCount, float nFps, double nSpeed, boolean nLoops, Integer nLayer) {
        name = nName;
        textureId = nTextureId;
        rows = nRows;
        columns = nColumns;
        frameCount = nFrameCount;
        fps = nFps;
        speed = nSpeed;
        loops = nLoops;
        layer = nLayer;
    }
}
