/*
 * Timer task that shows and restarts the title screen's repeat blast sprite, but only if the
 * screen is still in phase 2 and the sprite has not been cleared by onExit.
 */
package com.c.endgame;

import java.util.TimerTask;

class ShowRepeatBlastTask extends TimerTask {
	final TitleState screen;

    ShowRepeatBlastTask(TitleState screen) {
	super();
	this.screen = screen;
    }

	@Override
	public void run() {
        if (screen.phase == 2 && screen.repeatBlastSprite != null) {
        	screen.repeatBlastSprite.setVisible(true);
        	screen.repeatBlastSprite.reset();
        }
	}
}
