/*
 * Plays short sound effects through a SoundPool and one background track through a MediaPlayer,
 * behind a single shared instance. Sounds are loaded on demand and cached by resource id. Each new
 * load restarts a one-second Timer whose CooldownTask calls markReady, so isReady turns true only
 * after loading has been quiet for a second. Every stream id that playSound starts is tracked in
 * activeStreams, so volume, pause, resume and stop can reach all of them at once. Music playback
 * is gated by the musicEnabled and musicPaused flags. reset releases the pool and player and
 * restores default settings, and release also drops the singleton so the next getInstance builds a
 * fresh manager.
 */
package com.game.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.game.ScreenConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class SoundManager {
    /**
     * Created lazily by getInstance and set back to null by release.
     */
    private static SoundManager instance = null;

    /**
     * -1 means no track has been chosen, and reset puts it back to -1; changeMusic compares new
     * ids against this value.
     */
    private Integer musicId = -1;
    private float musicVolume = 1.0f;
    private boolean musicLooping = false;
    /**
     * The one player for the current track, or null when no track is loaded or stopMusic has run.
     */
    private MediaPlayer music = null;

    /**
     * While true, playSound pauses each new stream right after starting it, so sounds started
     * during a pause stay silent until resumeSounds.
     */
    private boolean soundsPaused = false;
    private boolean musicPaused = false;
    /**
     * Starts false, so restoreMusic and resumeMusic do nothing until setMusicMuted(false) has been
     * called.
     */
    private boolean musicEnabled = false;
    private boolean silenced = false;

    private float soundVolume = 1.0f;
    private Timer timer = null;
    private SoundPool soundPool = null;
    /**
     * Volatile because markReady writes it from the Timer's own thread while isReady reads it from
     * the caller's thread.
     */
    private volatile boolean ready = false;

    /**
     * Raw lists holding Integer stream ids returned by SoundPool.play.
     */
    private ArrayList activeStreams = null;
    /**
     * Maps a resource id (Integer) to the sound id that SoundPool.load returned for it.
     */
    private Map loadedSounds = null;
    private ArrayList suspendedStreams = null;

    private SoundManager() {
        // Allows up to 16 streams at once, all on the music audio stream.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);

        loadedSounds = new HashMap();

        activeStreams = new ArrayList();
        suspendedStreams = new ArrayList();

        timer = new Timer();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }

    /**
     * Package-private, so only CooldownTask calls it, and it does so from the timer thread.
     */
    final void markReady() {
        ready = true;
    }

    /**
     * Loads the sound if needed, then plays it at soundVolume on both channels with priority 0 and
     * rate 1.0. A loop value of -1 repeats forever and 0 plays once. Returns the stream id, or -1
     * when SoundPool reports failure with 0. For example, playSound(id, true) yields a stream that
     * loops until it is stopped or paused.
     */
    public int playSound(int soundId, boolean loop) {
        int streamId = -1;

        // The int soundId is autoboxed to an Integer, so it matches the Integer keys that
        // loadSound stores.
        if (!loadedSounds.containsKey(soundId)) {
            loadSound(Integer.valueOf(soundId));
        }

        // A sound loaded just now may still be decoding, in which case play returns 0 and this
        // method returns -1.
        Integer nSoundId = (Integer)loadedSounds.get(soundId);

        if (soundPool != null) {
            int loops = 0;

            if (loop) {
                loops = -1;
            }

            streamId = soundPool.play(nSoundId, soundVolume, soundVolume, 0, loops, 1.0f);

            //	Add the stream ID to our list of active streams on success
            if (streamId != 0) {
                // Keeps a stream started during pauseSounds in line with the streams that were
                // already paused.
                if (soundsPaused) {
                    soundPool.pause(streamId);
                }

                // Tracked so that later volume, pause, resume and stop calls reach it. Only
                // stopAllSounds and reset clear this list.
                activeStreams.add(Integer.valueOf(streamId));
            } else {
                // Turns SoundPool's failure value 0 into this class's -1.
                streamId = -1;
            }
        }

        return streamId;
    }

    /**
     * Stores the volume for future playSound calls and applies it at once to every tracked stream.
     */
    public void setSoundVolume(float fVolume) {
        //	Store the volume value
        soundVolume = fVolume;

        if (soundPool != null) {
            //	Increase or decrease the volume of all streams we have
            for (int i = 0; i < activeStreams.size(); i++) {
                soundPool.setVolume(((Integer)activeStreams.get(i)).intValue(), soundVolume, soundVolume);
            }
        }
    }

    /**
     * Errors from the player, for example a call made in the wrong state, are swallowed.
     */
    public void seekMusic(int nMillis) {
        //	if the music hook exists
        if (music != null) {
            //	then seek
            try {
                music.seekTo(nMillis);
            } catch (Exception e) {} //	or ignore if fail
        }
    }

    /**
     * Does nothing for a resource id that is already cached. Otherwise it loads the sound with
     * priority 1, using the context from ScreenConfig. Every new load cancels the pending timer
     * and schedules a new one, so ready becomes true only 1000 ms after the last load in a burst.
     * For example, loads at t=0 s and t=0.5 s give ready at t=1.5 s.
     */
    public void loadSound(Integer nResId) {
        if (loadedSounds != null) {
            //	If we already have the sound loaded, don't bother doing it a
            //	second time
            if (!loadedSounds.containsKey(nResId)) {
                //	Load the sound effect
                if (soundPool == null) {
                    // reset sets soundPool to null, so the pool is recreated here to let loading
                    // work again after a reset.
                    soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
                }
                Integer nSoundId =
                        soundPool.load(ScreenConfig.getInstance().getContext(), nResId.intValue(), 1);

                if (loadedSounds != null) {
                    //	Store it in our cache
                    loadedSounds.put(nResId, nSoundId);

                    if (timer != null) {
                        // Cancelling drops the pending CooldownTask. A cancelled Timer cannot
                        // schedule again, which is why a new Timer is created below.
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }

                    timer = new Timer();

                    //	Sounds count as ready one second after the last load
                    ready = false;
                    // ready was set to false just above, so isReady stays false until this task
                    // fires.
                    timer.schedule(new CooldownTask(this), 1000);
                }
            }
        }
    }

    public void setMusicMuted(boolean nMuted) {
        // Muted true means music is disabled, and muted false means it is enabled.
        musicEnabled = (nMuted == false);
    }

    /**
     * Returns false and changes nothing when the same id is already loaded. Otherwise it replaces
     * the player and returns true. It never starts playback; restoreMusic or resumeMusic does
     * that.
     */
    public boolean changeMusic(Integer nMusicId, boolean nLooping) {
        boolean nChanged = true;

        if (music == null) {
            musicId = nMusicId;
            // MediaPlayer.create returns a player that is already prepared, so looping and volume
            // can be set on it directly.
            music =
                    MediaPlayer.create(ScreenConfig.getInstance().getContext(), musicId.intValue());

            musicLooping = nLooping;
            music.setLooping(musicLooping);
            music.setVolume(musicVolume, musicVolume);
        }
        else if (musicId.compareTo(nMusicId) != 0) {
            // A different track was requested, so the current player is torn down and a new one is
            // built for the new id.
            musicId = nMusicId;

            try {
                // stop and release each sit in their own try block, so a failed stop still lets
                // release run.
                music.stop();
            } catch (Exception e) {}

            try {
                music.release();
            } catch (Exception e) {}

            //	Nullify it
            music = null;

            //	Create a brand spankin' new media player
            music =
                    MediaPlayer.create(ScreenConfig.getInstance().getContext(), musicId.intValue());
            musicLooping = nLooping;
            music.setLooping(musicLooping);
            music.setVolume(musicVolume, musicVolume);
        }
        else {
            //	This is the same as before, we won't bother changing it
            nChanged = false;
        }

        return nChanged;
    }

    /**
     * Stored so that players created later also start at this volume.
     */
    public void setMusicVolume(float fVolume) {
        musicVolume = fVolume;

        //	if the music hook exists
        if (music != null) {
            //	then modify the volume
            try {
                music.setVolume(musicVolume, musicVolume);
            } catch (Exception e) {}
        }
    }

    public void stopSound(Integer nStream) {
        if (soundPool != null) {
            soundPool.stop(nStream.intValue());
        }
    }

    /**
     * Unlike changeMusic, this always rebuilds the player, even for the same id, so the track
     * starts over from the beginning. It does not start playback.
     */
    public void playMusic(Integer nMusicId, boolean nLooping) {
        if (music == null) {
            musicId = nMusicId;
            music =
                    MediaPlayer.create(ScreenConfig.getInstance().getContext(), musicId.intValue());

            musicLooping = nLooping;
            music.setLooping(musicLooping);
            music.setVolume(musicVolume, musicVolume);
        }
        else {
            musicId = nMusicId;

            try {
                music.stop();
            } catch (Exception e) {}

            try {
                music.release();
            } catch (Exception e) {}

            //	Nullify it
            music = null;

            //	Create a brand spankin' new media player
            music =
                    MediaPlayer.create(ScreenConfig.getInstance().getContext(), musicId.intValue());
            musicLooping = nLooping;
            music.setLooping(musicLooping);
            music.setVolume(musicVolume, musicVolume);
        }
    }

    public void setSilenced(boolean nSilenced) {
        silenced = nSilenced;
    }

    public boolean getSilenced() {
        return silenced;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Blocks copying so only the one shared instance exists.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public void pauseAll() {
        pauseSounds();
        pauseMusic();
    }

    /**
     * Stops every tracked stream and forgets it. soundsPaused is left unchanged.
     */
    public void stopAllSounds() {
        if (soundPool != null) {
            for (int i = 0; i < activeStreams.size(); i++) {
                soundPool.stop(((Integer)activeStreams.get(i)).intValue());
            }

            activeStreams.clear();
        }
    }

    /**
     * The flag is set even when there is no pool, so later playSound calls still pause their new
     * streams.
     */
    public void pauseSounds() {
        //	Mark the sound pause
        soundsPaused = true;

        if (soundPool != null) {
            //	Pause the streams
            for (int i = 0; i < activeStreams.size(); i++) {
                soundPool.pause(((Integer)activeStreams.get(i)).intValue());
            }
        }
    }

    /**
     * The streams in suspendedStreams are paused again right after the bulk resume, so they stay
     * paused.
     */
    public void resumeSounds() {
        //	Mark that we have resumed sounds
        soundsPaused = false;

        if (soundPool != null) {
            //	Resume the streams
            for (int i = 0; i < activeStreams.size(); i++) {
                soundPool.resume(((Integer)activeStreams.get(i)).intValue());
            }

            //	Keep the suspended streams paused
            for (int i = 0; i < suspendedStreams.size(); i++) {
                soundPool.pause(((Integer)suspendedStreams.get(i)).intValue());
            }
        }
    }

    /**
     * After this, changeMusic or playMusic creates a fresh player, because music is null.
     */
    public void stopMusic() {
        if (music != null) {
            try {
                music.stop();
            } catch (Exception e) {}

            try {
                music.release();
            } catch (Exception e) {}

            //	Nullify it
            music = null;
        }
    }

    /**
     * Returns the playback position in milliseconds, or 0 when there is no player or the call
     * throws.
     */
    public int getMusicPosition() {
        int nPos = 0;

        if (music != null) {
            boolean nException = false;

            try {
                nPos = music.getCurrentPosition();
            } catch (Exception e) {
                nException = true;
            }

            if (nException) {
                nPos = 0;
            }
        }

        return nPos;
    }

    /**
     * Starts the track only when music is enabled. If music was paused, the start is followed at
     * once by a pause, so the track stays held.
     */
    public void restoreMusic() {
        if ((music != null) && (musicEnabled == true)) {
            try {
                music.start();
            } catch (Exception e) {}

            if (musicPaused) {
                try {
                    music.pause();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * The flag is set even without a player, so restoreMusic will hold the next track paused.
     */
    public void pauseMusic() {
        musicPaused = true;

        if (music != null) {
            try {
                music.pause();
            } catch (Exception e) {}
        }
    }

    /**
     * Clears the pause flag, but playback starts only when music is enabled.
     */
    public void resumeMusic() {
        musicPaused = false;

        if ((music != null) && (musicEnabled == true)) {
            try {
                music.start();
            } catch (Exception e) {}
        }
    }

    /**
     * Returns playback settings to their defaults and frees the pool and player. musicEnabled and
     * silenced keep their current values.
     */
    public void reset() {
        ready = false;
        soundsPaused = false;
        musicPaused = false;
        musicId = -1;
        musicLooping = false;
        musicVolume = 1.0f;
        soundVolume = 1.0f;

        if (loadedSounds != null) {
            loadedSounds.clear();
        }

        if (soundPool != null) {
            // Releasing the pool frees every loaded sound, which is why loadedSounds is cleared
            // above, so loadSound will load them again.
            soundPool.release();
            soundPool = null;
        }

        if (music != null) {
            try {
                music.release();
            } catch (Exception e) {}
        }

        if (activeStreams != null) {
            activeStreams.clear();
        }

        if (timer != null) {
            // Cancels any pending CooldownTask, so ready stays false. loadSound creates a new
            // Timer the next time a sound is loaded.
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * After reset it drops every reference and the singleton, so the next getInstance call builds
     * a new manager with its own pool, maps and timer.
     */
    public void release() {
        reset();

        loadedSounds = null;
        soundPool = null;
        music = null;
        activeStreams = null;
        timer = null;
        instance = null;
    }
}
