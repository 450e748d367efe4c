package com.c.endgame;

import com.c.data.GameProgress;
import com.game.audio.SoundManager;

import java.util.TimerTask;

/**
 * Timer task that ends the intro once the last frame has been shown.
 */
class IntroTimeoutTask extends TimerTask {

	final IntroInterstitial screen;

	/**
	 * constructor
	 *
	 * @param p_screen
	 */
	IntroTimeoutTask( IntroInterstitial p_screen ) {
		super();
		screen = p_screen;
	}

	@Override
	public void run() {
		// Runs on the Timer's own thread. It restarts the music only if frame 32 has not already
		// done so.
		if( !screen.musicRestarted ) {
			screen.musicRestarted = true;
			SoundManager.getInstance().pauseMusic();
			SoundManager.getInstance().seekMusic( 0 );

			if( GameProgress.getInstance().isMusicOn() ) {
				SoundManager.getInstance().resumeMusic();
			}
		}

		// Ends the intro once the delay has passed.
		screen.nextPhase = 3;
	}
}
