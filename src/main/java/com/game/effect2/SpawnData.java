package com.game.effect2;

public class SpawnData {
    public String name = "";
    public Integer width = 0;
    public Integer height = 0;
    public Integer frameCount = 0;
    public Integer startFrame = 0;
    public float scale = 0.0f;
    public double duration = 0.0;
    public boolean loops = false;
    public Integer speed = 0;

    public SpawnData(String nName, Integer nwidth, Integer nHeight, Integer nframeCount,
            Integer nstartFrame, float nScale, double nDuration, boolean nLoops, Integer nSpeed) {
        name = nName;
        width = nwidth;
        height = nHeight;
        frameCount = nframeCount;
        startFrame = nstartFrame;
        scale = nScale;
        duration = nDuration;
        loops = nLoops;
        speed = nSpeed;
    }
}
