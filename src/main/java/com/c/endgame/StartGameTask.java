/*
 * Timer task that calls startGame on its title screen from the Timer's thread.
 */
package com.c.endgame;

import java.util.TimerTask;

class StartGameTask extends TimerTask {
	final TitleState screen;

    StartGameTask(TitleState screen) {
	super();
	this.screen = screen;
    }

	@Override
	public void run() {		
		screen.startGame();		
	}
}
