package com.game;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.b.state.StateManager;
import com.c.data.GameProgress;
import com.game.audio.SoundManager;
import com.game.sprite2.SpriteManager;

/**
 * View where the game is being run.
 *
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /** The SurfaceHolder associated with this view */
    private SurfaceHolder holder;

    /** The thread that runs the game loop */
    private GameLoop gameLoop;

    /** Tracks whether the surface currently exists */
    private boolean surfaceReady;

    /** Stores the current Context automatically provided. */
    private Context context;

    /** Constructor. */
    public GameView(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    /** Initialise the View. */
    private void initView() {
        requestFocus();

        // make sure we get key events
        setFocusableInTouchMode(true);

        // Attach the lifecycle methods by telling the SurfaceHolder to use them.
        holder = getHolder();
        holder.addCallback(this);

        // Density level is chosen by the exact pixel width; scales stay 1.0 for the three known
        // widths.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        ScreenConfig.getInstance().setWidthScale(1.0f);

        ScreenConfig.getInstance().setHeightScale(1.0f); 
        if(screenWidth == 480) {
            ScreenConfig.getInstance().setDensityLevel(0);
        }
        else if (screenWidth == 800) {
            ScreenConfig.getInstance().setDensityLevel(1);
        }
        else if (screenWidth == 854) {
            ScreenConfig.getInstance().setDensityLevel(2);
        }
        else  {
            //Other widths: scale relative to 854x480
            ScreenConfig.getInstance().setDensityLevel(2);
            // Example: 1280x720 gives width and height scales of 1280/854 ≈ 1.5 and 720/480 = 1.5.
            ScreenConfig.getInstance().setWidthScale((float)screenWidth/854.0f);
            ScreenConfig.getInstance().setHeightScale((float)screenHeight/480.0f);
        }

        //Initialize GameLoop
        gameLoop = new GameLoop(holder, context);
        setFocusable(true);

        SpriteManager.getInstance().setScreenSize(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        // Scaling is switched off after setup, whatever the width.
        ScreenConfig.getInstance().setScalingEnabled(false);
    }

    /** Signal the game loop thread to stop. */
    public void stopGame() {
        gameLoop.requestStop();
    }

    /** Check if the thread has been asked to stop. */
    public boolean isStopped() {
        if(gameLoop.runState == 2) {
            return true;
        } 
        else {
            return false;
        }
    }

    /** Checks if the surface has been created or not. */
    public boolean isSurfaceReady() {
        return surfaceReady; 
    }

    /** Start the game thread. */
    public void startGame() {
        // A Java Thread can be started only once, so restarting always needs a new GameLoop.
        gameLoop = new GameLoop(getHolder(), context);
        gameLoop.start();
    }

    // Key events
    // Handle Back button separately
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, menu, search and camera are consumed here and never reach super; other keys use
        // super's result.
        boolean handled = true;
        //Back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            StateManager.getInstance().back();
        } 
        //Menu
        else if(keyCode == KeyEvent.KEYCODE_MENU || (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() > 0)) {
            //Do nothing for now
        }
        //Search
        else if(keyCode == KeyEvent.KEYCODE_SEARCH || (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 0)) {
            //Do nothing for now
        }
        //Camera button
        else if(keyCode == KeyEvent.KEYCODE_CAMERA || (keyCode == KeyEvent.KEYCODE_CAMERA && event.getRepeatCount() > 0)) {
            //Do nothing for now
        }
        else {
            handled = super.onKeyDown(keyCode, event);
            // After a volume key, muted music or effects are forced back to volume 0.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if(!GameProgress.getInstance().isMusicOn()) {
                    SoundManager.getInstance().setMusicVolume(0.0f);
                }
                if(!GameProgress.getInstance().isSfxOn()) {
                    SoundManager.getInstance().setSoundVolume(0.0f);
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        //Back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {
           //Do nothing for now
        }
        //Camera button
        else if(keyCode == KeyEvent.KEYCODE_CAMERA || (keyCode == KeyEvent.KEYCODE_CAMERA && event.getRepeatCount() > 0)) {
            //Do nothing for now
        }
        else {
            handled = super.onKeyUp(keyCode, event);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if(!GameProgress.getInstance().isMusicOn()) {
                    SoundManager.getInstance().setMusicVolume(0.0f);
                }
                if(!GameProgress.getInstance().isSfxOn()) {
                    SoundManager.getInstance().setSoundVolume(0.0f);
                }
            }
        }
        return handled;
    }

    // Handle the touch events and translate them
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        StateManager.getInstance().dispatchEvent(new TouchEvent(event));
        // Always true, so this view consumes every touch.
        return true;  //Forward it to the state manager
    }

    // Notify the state manager when focus is lost while the game state is current.
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus while the "Game" state is current sends a back action.
        if (!hasFocus) { 
            if (StateManager.getInstance().getCurrentName() == "Game") {
                StateManager.getInstance().back();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // SurfaceHolder.Callback methods
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Now the Surface is created
        surfaceReady = true;
        // A stopped thread cannot be restarted, so a new one is built. Otherwise the loop created
        // in initView is started.
        if (isStopped()) {
            startGame();
        }
        else if(gameLoop.runState == 1) {
            gameLoop.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing for now.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Tell the GameLoop thread to stop, then wait for it to finish.
        surfaceReady = false;
        boolean retry = true;

       // Progress is saved before the loop is told to stop.
       GameProgress.getInstance().save();
        gameLoop.runState = 2;

        // join is retried after an interrupt, so this returns only once the loop thread has ended
        // and no longer draws to the surface.
        while(retry ) {
            try {
                gameLoop.join();
                retry = false;
            } catch(InterruptedException e) {} 
        }
    }
}
