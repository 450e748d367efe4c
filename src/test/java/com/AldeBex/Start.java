package com.AldeBex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.b.state.StateManager;
import com.c.data.ScreenState;
import com.game.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the game the way Android does, with Robolectric as the host: the real activity is created,
 * started and resumed on a landscape 854x480 display, the game view's surface is created so the real
 * game loop runs, and what the player would see is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible, as
        // Android does on launch.
        AldeBex activity = Robolectric.buildActivity(AldeBex.class).setup().get();
        // The game view must be the content view's first child, or this cast fails.
        GameView gameView = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's surface holder never reports its surface: do it as Android would
        gameView.surfaceCreated(gameView.getHolder());
        // About 3 s in all: the sleep gives the loop thread real time, and idleFor moves the main
        // looper's clock 100 ms and runs what was posted to it.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Game loop running: " + !gameView.isStopped());
        System.out.println("Screen: " + StateManager.getInstance().getCurrentName() + " (" + ScreenState.getInstance().currentScreen + ")");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
            System.out.println("Dialog: " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
        }
        gameView.stopGame();
    }
}
