package com.c.endgame;

import com.app.config.Settings;
import com.game.audio.AudioManager;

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
		if( !screen.adShown ) {
			screen.adShown = true;
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().seekMusic( 0 );

			if( !Settings.getInstance().isMusicDisabled() ) {
				AudioManager.getInstance().resumeMusic();
			}
		}

		screen.nextPhase = 3;
	}
}
