/*
 * Checks how the activity's pause, stop, restart and resume reach the game loop and the music. It
 * also covers a resume while the keyguard is in restricted input mode, which leaves the loop
 * stopped until a user-present broadcast arrives. The first two tests start the loop themselves
 * through surfaceCreated and end with stopGame.
 */
package com.AldeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.ref.Reference;

import org.junit.Test;

/** Pause and resume, and the return through the lock screen. */
public class LifecycleTest extends GameTest {

    @Test
    public void pauseStopsTheLoopAndTheMusicAndResumeRestartsThem() throws Exception {
        open("Title");
        view.surfaceCreated(view.getHolder());
        assertTrue(music().isPlaying());

        controller.pause().stop();
        assertFalse(music().isPlaying());
        assertTrue(view.isStopped());

        controller.restart().resume();
        assertFalse(view.isStopped());
        assertTrue(music().isPlaying());
        view.stopGame();
    }

    @Test
    public void unlockingAfterAResumeBehindTheLockScreenRestartsTheLoop() throws Exception {
        open("Title");
        view.surfaceCreated(view.getHolder());
        // The screen-off broadcast comes first, as when the phone locks, and the restricted input
        // mode is set only after the stop, so the resume finds the keyguard up.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        controller.restart().resume();
        assertTrue(view.isStopped());

        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(view.isStopped());
        assertTrue(music().isPlaying());
        view.stopGame();
    }

    @Test
    public void theReturnToThePhoneIsToldOnceHoweverOftenTheGameResumed() {
        // The resumes run before the listener is added, and one broadcast must reach it exactly
        // once, so repeated resumes must not leave the receiver registered twice.
        controller.pause().resume().pause().resume();
        int[] told = new int[1];
        // the receiver holds its listeners weakly, as the activity holds itself
        ScreenStateListener listener = new ScreenStateListener() {
            public void onUserPresent() { told[0]++; }
            public void onScreenOff() { }
        };
        UserPresentReceiver.addListener(listener, activity);

        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the listener strongly reachable until the broadcast has been handled, because the
        // receiver holds it only weakly.
        Reference.reachabilityFence(listener);

        assertEquals(1, told[0]);
    }
}
