package com.c.endgame;

import com.AldeBex.AldeBex;

class QuitHandler implements Runnable {
	final TitleState outerState;	

	QuitHandler(TitleState outerStateIn) {
		outerState = outerStateIn;		
	}	
	
	@Override
	public void run() {
		AldeBex.activeInstance.finish();		
	}	
}
