package com.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.game.vibration.VibrationManager;
import com.b.state.StateManager;
import com.game.sprite2.SpriteManager;

/**
 * Main game loop thread.
 *
 */
public class GameLoop extends Thread {

    /** State of the game loop: 1 while running, 2 once a stop was requested.
     *  Any value other than 1 makes the loop run to end. */
    public volatile int runState;

    /** The surface this thread (and only this thread) writes upon */
    private SurfaceHolder surfaceHolder; 
    
    /** Drawing paint */
    private Paint paint;

    /** Pointer to the current SpriteManager instance */
    private SpriteManager sceneManager; 

    /** Holds current context */
    private Context context;

    /** Value used to keep track of time */
    private static double lastTime = 0;
    /**
     * Time left over below one fixed step, added to the next frame's elapsed time. Static, so it
     * and lastTime carry across GameLoop instances.
     */
    private static double carryOver = 0;
    /**
     * Every update advances the game by exactly 1/30 s, whatever the frame rate.
     */
    private final double fixedStep = 1d/30d;
    private double now, elapsed;
    private double maxElapsed = 0;
    private long lastTouchTime = 0;

    private int densityLevel = 0;
    private static final double[] SPEED_FACTORS = {10.0, 10.0, 10.0};
    private int pendingIndex = 0;
    private int pendingCount = 0;

    /**
     * Constructor to the GameLoop
     *
     * @param surfaceHolder The surface this thread (and only this thread) writes upon
     * @param context The context on which the game is running
     */
    public GameLoop(SurfaceHolder surfaceHolder, Context context) {
        this.paint = new Paint();

        this.surfaceHolder = surfaceHolder;
        this.context = context;

        densityLevel = ScreenConfig.getInstance().getDensityLevel();
        // All factors are 10, so this is 3 at every density level. Frame time is then capped at 3
        // * fixedStep = 0.1 s, which allows at most three updates per frame.
        maxElapsed = 30d/SPEED_FACTORS[densityLevel];
        ScreenConfig.getInstance();
        ScreenConfig.getInstance().setContext(this.context);
        ScreenConfig.getInstance().setResources(this.context.getResources());
        
        sceneManager = SpriteManager.getInstance();
        VibrationManager.getInstance().setVibrator((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE));

        runState = 1; // running
    }

    /** Sets variable to stop the thread */
    public void requestStop() {
        runState = 2; // stopping
    }
    
    /** The method that is run upon call of this.start */
    @Override
    public void run() {

        now = 0;
        while (runState == 1) {
            // Get the current time
            now = SystemClock.uptimeMillis()/1000.0;
            // On the first frame lastTime may be 0, so this is the whole uptime; the cap below
            // keeps that to three updates.
            elapsed = (now - lastTime) + carryOver;
            if(elapsed > maxElapsed*fixedStep) {
                elapsed = maxElapsed*fixedStep;
            }

            while(elapsed >= fixedStep) {
                elapsed -= fixedStep;
                // Update the state
                if (runState == 1) {
                    StateManager.getInstance().update(fixedStep);
                    if (sceneManager != null) {
                        sceneManager.updateSprites(fixedStep);
                    }
                }
            } 
            // Example: 0.05 s elapsed gives one update, and about 0.0167 s is carried into the
            // next frame.
            carryOver = elapsed;
            lastTime = now;

            // Draw the result
            Canvas canvas = null;
            try{
                canvas = surfaceHolder.lockCanvas(null);

                // Drawing is done under the holder's lock.
                synchronized (surfaceHolder) {
                    if (runState == 1) {
                        if (sceneManager != null) {
                            sceneManager.draw(canvas, fixedStep);
                        }
                    }
                }
            } finally {
                // lockCanvas returns null when the surface is not available, and only a locked
                // canvas may be unlocked and posted.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        } 
    }

    //Auxiliary function 
    @Override
    public void start() {
        // Set before the thread starts so run() enters its loop.
        runState = 1; // running
        super.start();
    }
}
