/*
 * Timer callback that, while the screen's blink oscillator and sparkle still exist, starts the
 * blink, replays the sparkle and reschedules itself two seconds later.
 */
package com.c.endgame;

import java.util.TimerTask;

class RevealTask extends TimerTask
{
	final EndGameScreen screen;
	
	RevealTask(EndGameScreen screen)
	{
		super();
		this.screen = screen;
	}
	
    @Override
    public void run() {
    	
    	if(screen.endGameTextBlink!=null && screen.sparkleEffect!=null) {
    		screen.endGameTextBlink.start();
    		screen.sparkleEffect.setVisible(true);
    		screen.sparkleEffect.reset();
        	screen.startRevealTimer();
    	}
    }
}
