package com.c.endgame;

import java.util.TimerTask;

class RevealTask extends TimerTask
{
	final EndGameScreen outerScreen;
	
	RevealTask(EndGameScreen screen)
	{
		super();
		outerScreen = screen;
	}
	
    @Override
    public void run() {
    	
    	if(outerScreen.swipeTracker!=null && outerScreen.sparkleEffect!=null) {
    		outerScreen.swipeTracker.start();
    		outerScreen.sparkleEffect.setVisible(true);
    		outerScreen.sparkleEffect.reset();
        	outerScreen.startRevealTimer();
    	}
    }
}
