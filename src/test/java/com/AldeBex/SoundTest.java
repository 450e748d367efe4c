/*
 * Checks the sound effects through the plays and volumes recorded by the shadowed SoundPool, the
 * music through SoundManager's MediaPlayer, and vibration through the shadowed Vibrator, with each
 * turned on or off in GameProgress.
 */
package com.AldeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.c.data.GameProgress;
import com.game.audio.SoundManager;
import com.runner.player.UnicornPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Sounds and music as the screens call them, silent when turned off, and vibration on hits. */
public class SoundTest extends GameTest {

    float lastVolume(int sound) {
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getResourcePlaybacks(sound);
        // The left volume of the latest play, so a sound played at volume 0 shows as 0 rather than
        // as missing.
        return plays.get(plays.size() - 1).leftVolume;
    }

    void jump() {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        tick(1);
        touch(MotionEvent.ACTION_UP, 100, 300);
        tick(1);
    }

    @Test
    public void effectsPlayAndAreSilentWhenTurnedOffAndAHitVibratesWhenTurnedOn() throws Exception {
        open("Game");
        jump();
        assertEquals(1.0f, lastVolume(R.raw.unicornjumpsparkle), 0f);

        GameProgress.getInstance().setSfxOn(false);
        // The second jump starts in the air and plays the double-jump sound, at volume 0 now that
        // effects are off.
        jump();
        assertEquals(0.0f, lastVolume(R.raw.unicorndoublejumpharp), 0f);

        UnicornPlayer.getInstance().die();
        assertTrue(soundPlayed(R.raw.unicorndeathexplosion));
        // A death plays the explosion and vibrates for 300 ms while vibration is on.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void noVibrationWhenTurnedOff() throws Exception {
        open("Game");
        GameProgress.getInstance().setVibrationOn(false);

        UnicornPlayer.getInstance().die();

        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void titleMusicPlaysAndTurningMusicOffInTheSettingsPausesIt() throws Exception {
        open("Title");
        assertTrue(music().isPlaying());

        open("Settings");
        tapButton("Settings", "soundOffButton");

        assertFalse(music().isPlaying());
    }
}
