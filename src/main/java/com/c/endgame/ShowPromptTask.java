/*
 * Timer task that calls showTouchPrompt on its title screen from the Timer's thread.
 */
package com.c.endgame;

import java.util.TimerTask;

class ShowPromptTask extends TimerTask {
	final TitleState screen;

    ShowPromptTask(TitleState screen) {
	super();
	this.screen = screen;
    }

	@Override
	public void run() {
		screen.showTouchPrompt();
	}
}
